package bralabex.core.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.convert.support.DefaultConversionService;

import bralabex.core.io.SerializableObject;
import bralabex.core.io.SerializationException;
import bralabex.core.util.DatetimeScale;

class JaxbUtilsTest {

    @XmlRootElement
    public static class Document implements SerializableObject {
        public TypedMap attributes;
        @XmlJavaTypeAdapter(BytesAdapter.class)
        public byte[] content;
        @XmlJavaTypeAdapter(DateAdapter.class)
        public Date created;
        @XmlJavaTypeAdapter(DatetimeAdapter.class)
        public Date modified;
        @XmlJavaTypeAdapter(ClassAdapter.class)
        public Class<?> kind;
        public String note;

        int preMarshal, postMarshal;
        boolean unmarshalled;

        @Override
        public void preMarshal() {
            preMarshal++;
        }

        @Override
        public void postMarshal() {
            postMarshal++;
        }

        @Override
        public void postUnmarshal() {
            unmarshalled = true;
        }
    }

    private static final Date NOW = new Date(1718000000123L);

    private static Document document() {
        Document document = new Document();
        document.attributes = new TypedMap().put("count", 3).put("when", NOW).put("name", "ann").put("ok", Boolean.TRUE);
        document.content = "zipped content".getBytes();
        document.created = NOW;
        document.modified = NOW;
        document.kind = TypedMap.TypedValue.class;
        return document;
    }

    private static void assertSameDocument(Document read) {
        assertTrue(read.unmarshalled);
        assertEquals(3, read.attributes.getMap().get("count").getTypedValue());
        assertEquals(DatetimeScale.SECOND.truncate(NOW), read.attributes.getMap().get("when").getTypedValue());
        assertEquals("ann", read.attributes.getMap().get("name").getTypedValue());
        assertEquals(Boolean.TRUE, read.attributes.getMap().get("ok").getTypedValue());
        assertArrayEquals("zipped content".getBytes(), read.content);
        assertEquals(NOW, read.created);
        assertEquals(DatetimeScale.SECOND.truncate(NOW), read.modified);
        assertSame(TypedMap.TypedValue.class, read.kind);
    }

    @Test
    void rootObjectGoesToStringBytesAndFileAndBack(@TempDir Path dir) {
        Document document = document();
        String xml = JaxbUtils.marshalToString(document);
        assertEquals(1, document.preMarshal);
        assertEquals(1, document.postMarshal);
        assertSameDocument(JaxbUtils.unmarshal(Document.class, xml));
        assertSameDocument(JaxbUtils.unmarshal(Document.class, JaxbUtils.marshalToBytes(document, false)));
        Path file = dir.resolve("doc.xml");
        JaxbUtils.marshalToFile(document, file, true);
        assertSameDocument(JaxbUtils.unmarshal(Document.class, file.toFile()));
        assertSameDocument(JaxbUtils.unmarshal(JaxbUtils.getUnmarshaller(Document.class), xml));
        assertEquals(3, document.postMarshal);
    }

    @Test
    void stringFromAMarshallerIsDecodedWithItsEncoding() throws Exception {
        Document document = new Document();
        document.note = "café";
        Marshaller marshaller = JaxbUtils.getMarshaller(Document.class);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
        assertTrue(JaxbUtils.marshalToString(marshaller, document).contains("<note>café</note>"));
    }

    @Test
    void typedValueKeepsItsTypeThroughAConversionService() {
        DefaultConversionService conversionService = new DefaultConversionService();
        TypedMap.TypedValue value = new TypedMap.TypedValue();
        value.setTypedValue(42L, conversionService);
        assertEquals(42L, value.getTypedValue(conversionService));
        assertTrue(JaxbUtils.marshalToString(new TypedMapHolder(value)).contains("type=\"java.lang.Long\""));
        assertThrows(UnsupportedOperationException.class, value::getTypedValue);
        assertThrows(IllegalArgumentException.class, () -> new TypedMap().put("x", null));
    }

    @XmlRootElement
    public static class TypedMapHolder {
        public TypedMap.TypedValue value;

        public TypedMapHolder() {
        }

        TypedMapHolder(TypedMap.TypedValue value) {
            this.value = value;
        }
    }

    @Test
    void externalEntityIsNotRead(@TempDir Path dir) throws Exception {
        Path secret = Files.write(dir.resolve("secret.txt"), "top secret".getBytes());
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE document [<!ENTITY xxe SYSTEM \"" + secret.toUri() + "\">]>"
                + "<document><note>&xxe;</note></document>";
        Document read = JaxbUtils.unmarshal(Document.class, xml);
        assertFalse(String.valueOf(read.note).contains("top secret"), read.note);
    }

    @Test
    void emptyInputIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> JaxbUtils.unmarshal(Document.class, " "));
        assertThrows(IllegalArgumentException.class, () -> JaxbUtils.unmarshal(Document.class, new byte[0]));
        assertThrows(SerializationException.class,
                () -> JaxbUtils.unmarshal(JaxbUtils.getUnmarshaller(Document.class), new byte[0]));
        assertThrows(SerializationException.class, () -> JaxbUtils.unmarshal(Document.class, "<document>"));
        assertNull(JaxbUtils.marshalToBytes(null));
    }
}
