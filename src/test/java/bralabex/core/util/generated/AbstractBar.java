package bralabex.core.util.generated;

/** A caller's generated model with no concrete class. */
public abstract class AbstractBar {
}
