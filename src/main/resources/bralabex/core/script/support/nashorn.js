var ZStringUtils = Java.type("bralabex.core.util.ZStringUtils");
var ZDateUtils = Java.type("bralabex.core.util.ZDateUtils");
var ZNumberUtils = Java.type("bralabex.core.util.ZNumberUtils");
var ZCollectionUtils = Java.type("bralabex.core.util.ZCollectionUtils");
