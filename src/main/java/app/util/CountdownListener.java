package app.util;

/***
 * 定时器回调监听
 */
public interface CountdownListener {

    /**
     * 定时器用完回调
     */
    public void TimerCallback();
}
