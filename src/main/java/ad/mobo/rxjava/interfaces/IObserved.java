package ad.mobo.rxjava.interfaces;

public interface IObserved {
    /**
     * 当订阅关系建立时，回调该方法，这样你可以注册订阅事件，以便获取消息
     * @param iSender 消息发送器
     */
    public void observed(ISender iSender);
}
