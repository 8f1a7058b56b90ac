package http;

import i1.e_2;
import i1.h_2;

/**
 * In HttpRequestBase, setting either hook clears the other, and both fail once the request is
 * aborted.
 */
public interface HttpRequestControl {

    public void setCancellable(e_2 cancellable);

    public void setReleaseTrigger(h_2 releaseTrigger);

} // interface HttpRequestControl
