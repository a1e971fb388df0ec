package ad.mobo.rxjava.interfaces;

/**
 * 订阅者
 */
public interface IObserver {
    /**
     * 消息回调
     * @param action
     * @param data  可以为空
     */
    public void observer(String action, Object data);
}
