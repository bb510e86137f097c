package bralabex.core.io;

/**
 * 一个接口定义，用来处理Marshal/Unmarshal之前、之后的事件
 */
public interface SerializableObject {

    /**
     * 在实际序列化（write）发生之前执行
     */
    public void preMarshal();

    /**
     * 在实际序列化（write）发生之后执行
     */
    public void postMarshal();

    /**
     * 在实际反序列化（read）发生之后执行
     */
    public void postUnmarshal();

}
