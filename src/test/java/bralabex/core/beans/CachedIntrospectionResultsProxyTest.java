/*
 * Tests CachedIntrospectionResultsProxy: copying bean properties with and without skipping nulls,
 * reading and writing one property by name, and what unknown names do. The boolean argument
 * chooses between throwing and returning null. A last test builds a Spring context whose
 * IntrospectionExtensionFetcher bean is asked for the class that an abstract type's @XmlSeeAlso
 * names.
 */
package bralabex.core.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.xml.bind.annotation.XmlSeeAlso;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import bralabex.core.context.ZSpringApplicationListener;

class CachedIntrospectionResultsProxyTest {

    /**
     * Both properties are wrapper types, so null source values can reach the copy and show how the
     * skip-null flag acts.
     */
    public static class Person {
        private String name;
        private Integer age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }

    /**
     * Has no properties of its own. It serves as a copy target for a proxy built for Person, and
     * as the concrete class that AbstractPerson points to.
     */
    public static class Employee extends Person {
    }

    /**
     * getExtension is expected to follow this annotation from the abstract class to Employee.
     */
    @XmlSeeAlso(Employee.class)
    public abstract static class AbstractPerson {
    }

    /**
     * Registers the listener that records refreshed contexts, and a fetcher that builds each
     * IntrospectionExtension from the class it is given, by constructor reference.
     */
    @Configuration
    static class AppWithFetcher {
        @Bean
        ZSpringApplicationListener zSpringApplicationListener() {
            return new ZSpringApplicationListener();
        }

        @Bean
        IntrospectionExtensionFetcher fetcher() {
            return IntrospectionExtension::new;
        }
    }

    private static Person person(String name, Integer age) {
        Person p = new Person();
        p.setName(name);
        p.setAge(age);
        return p;
    }

    @Test
    void copyPropertyValuesWithAndWithoutNoSetNull() {
        CachedIntrospectionResultsProxy proxy = CachedIntrospectionResultsProxy.forClass(Person.class);
        Employee target = new Employee();
        target.setName("kept");
        // With true, null source values are skipped: name is null, so "kept" survives, while age 3
        // is copied.
        proxy.copyPropertyValues(person(null, 3), target, true);
        assertEquals("kept", target.getName());
        assertEquals(Integer.valueOf(3), target.getAge());

        // With false, nulls are copied too, so the name set above is cleared and age becomes 4.
        proxy.copyPropertyValues(person(null, 4), target, false);
        assertNull(target.getName());
        assertEquals(Integer.valueOf(4), target.getAge());
    }

    @Test
    void propertyValuesAreReadAndWrittenByName() {
        CachedIntrospectionResultsProxy proxy = CachedIntrospectionResultsProxy.forClass(Person.class);
        Person p = new Person();
        proxy.setPropertyValue(p, "name", "ann");
        assertEquals("ann", proxy.<String>getPropertyValue(p, "name"));
        // An unknown property name raises IllegalArgumentException; it is not silently ignored.
        assertThrows(IllegalArgumentException.class, () -> proxy.setPropertyValue(p, "nope", "x"));
    }

    @Test
    void unknownPropertyThrowsOrGivesNullAsAsked() {
        CachedIntrospectionResultsProxy proxy = CachedIntrospectionResultsProxy.forClass(Person.class);
        // The same choice exists on the instance and static lookups: true throws on an unknown
        // name, false returns null.
        assertThrows(IllegalArgumentException.class, () -> proxy.getPropertyDescriptor("nope", true));
        assertNull(proxy.getPropertyDescriptor("nope", false));
        assertThrows(IllegalArgumentException.class,
                () -> CachedIntrospectionResultsProxy.getPropertyDescriptor(Person.class, "nope", true));
        assertNull(CachedIntrospectionResultsProxy.getPropertyDescriptor(Person.class, "nope", false));
        assertEquals("age", CachedIntrospectionResultsProxy.getPropertyDescriptor(Person.class, "age", true).getName());

        String[] names = {"name", "nope"};
        // The one-argument array form throws as soon as any name is unknown.
        assertThrows(IllegalArgumentException.class, () -> proxy.getPropertyDescriptors(names));
        // With false the array keeps its positions, so index 1 holds null for "nope". Index 0
        // equals the single lookup of "name".
        assertArrayEquals(new Object[] {proxy.getPropertyDescriptor("name", true), null},
                proxy.getPropertyDescriptors(names, false));
    }

    @Test
    void getExtensionAsksTheAppsFetcherWithTheConcreteClass() {
        // The context is built only for its effect on refresh; the static getExtension call below
        // then reaches the fetcher bean.
        new AnnotationConfigApplicationContext(AppWithFetcher.class);
        IntrospectionExtension extension = CachedIntrospectionResultsProxy.getExtension(AbstractPerson.class);
        // The call asked for AbstractPerson, but the extension was built for Employee, the class
        // named by @XmlSeeAlso.
        assertSame(Employee.class, extension.getBeanClass());
    }
}
