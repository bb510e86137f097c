package bralabex.core.util;

import bralabex.core.util.generated.AbstractFoo;

/** The caller's concrete class of AbstractFoo. */
public class Foo extends AbstractFoo {
}
