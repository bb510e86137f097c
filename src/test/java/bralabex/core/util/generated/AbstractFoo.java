package bralabex.core.util.generated;

/** A caller's generated model: its concrete class is bralabex.core.util.Foo by naming rule. */
public abstract class AbstractFoo {
}
