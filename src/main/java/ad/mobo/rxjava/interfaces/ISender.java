package ad.mobo.rxjava.interfaces;

public interface ISender {
    /**
     * 发送消息
     * @param action
     * @param data  可以为空
     */
    public void sendEvent(String action, Object data);
}
