package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.xml.bind.annotation.XmlSeeAlso;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;

import bralabex.core.util.generated.AbstractBar;
import bralabex.core.util.generated.AbstractFoo;
import bralabex.core.xml.JaxbUtils;
import bralabex.core.xml.TypedMap;

class ZReflectionUtilsTest {

    public static class Item {
        private static String registry = "initial";
        private String secret = "hidden";
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Integer> getIds() {
            return null;
        }

        @SuppressWarnings("rawtypes")
        public List getRaw() {
            return null;
        }
    }

    @XmlSeeAlso(Foo.class)
    public abstract static class Shape {
    }

    @Test
    void getterAndSetterCalls() {
        Item item = new Item();
        ZReflectionUtils.invokeSetter(item, "title", "t");
        assertEquals("t", ZReflectionUtils.invokeGetter(item, "title"));
        ZReflectionUtils.invokeMethod(ZReflectionUtils.getSetter(Item.class, "title"), item, ZReflectionUtils.NULL_ARGS);
        assertNull(item.getTitle());
        assertThrows(IllegalArgumentException.class, () -> ZReflectionUtils.getGetter(Item.class, "secret"));
        assertNull(ZReflectionUtils.getSetter(Item.class, "ids", false));
    }

    @Test
    void privateAndStaticFieldsAreSet() throws Exception {
        Item item = new Item();
        ZReflectionUtils.setFieldValue("secret", item, "shown");
        assertEquals("shown", ZReflectionUtils.getFieldValue(Item.class.getDeclaredField("secret"), item));
        ZReflectionUtils.setFieldValue("registry", Item.class, "by class");
        assertEquals("by class", ZReflectionUtils.getFieldValue(Item.class.getDeclaredField("registry"), null));
        ZReflectionUtils.setFieldValue("registry", Item.class.getName(), "by name");
        assertEquals("by name", ZReflectionUtils.getFieldValue(Item.class.getDeclaredField("registry"), null));
        assertThrows(IllegalStateException.class, () -> ZReflectionUtils.setFieldValue("nope", item, "x"));
    }

    @Test
    void classesUnderAPackage() {
        List<?> classes = ZReflectionUtils.getClassesUnderPackage(JaxbUtils.class.getPackage());
        assertTrue(classes.contains(JaxbUtils.class));
        assertTrue(classes.contains(TypedMap.TypedValue.class));
        assertFalse(classes.contains(ZReflectionUtils.class));
        assertTrue(ZReflectionUtils.getClassesUnderPackage("bralabex/core/util/generated").contains(AbstractFoo.class));
        assertThrows(IllegalArgumentException.class, () -> ZReflectionUtils.getClassesUnderPackage(1));
    }

    @Test
    void cglibProxyClassBackToItsOriginal() {
        ProxyFactory factory = new ProxyFactory(new Item());
        factory.setProxyTargetClass(true);
        Class<?> proxyClass = factory.getProxy().getClass();
        assertTrue(ZReflectionUtils.isProxyClass(proxyClass));
        assertSame(Item.class, ZReflectionUtils.findOriginalClass(proxyClass));
        assertSame(Item.class, ZReflectionUtils.findOriginalClass(Item.class));
    }

    @Test
    void elementTypeOfAListGetter() {
        assertSame(Integer.class, ZReflectionUtils.resolveReturnCollectionArgType(ZReflectionUtils.getGetter(Item.class, "ids")));
        assertNull(ZReflectionUtils.resolveReturnCollectionArgType(ZReflectionUtils.getGetter(Item.class, "raw")));
    }

    @Test
    void concreteClassBySeeAlsoAndByTheGeneratedNamingRule() {
        assertSame(Foo.class, WamUtils.findConcreteClass(Shape.class));
        assertSame(Foo.class, WamUtils.findConcreteClass(AbstractFoo.class));
        assertSame(Item.class, WamUtils.findConcreteClass(Item.class));
        assertThrows(UnsupportedOperationException.class, () -> WamUtils.findConcreteClass(AbstractBar.class));
        assertNull(WamUtils.findConcreteClass(AbstractBar.class, false));
        assertNull(WamUtils.findConcreteClass(List.class, false));
    }
}
