/*
 * Declares the callbacks an object implements to receive XMPP client events, covering connection,
 * messages, presence, buddy updates, subscriptions, IQ and transfers, with each callback taking
 * its own event type.
 */
package teltetix;

import java.util.EventListener;

/**
 * EventListener is a marker interface with no methods, so any implementer must define all fifteen
 * callbacks below, even ones it ignores.
 */
public interface XmppEventListener extends EventListener {
  
  public void IQ(XmppIQEvent event);
  public void PITrail(XmppPITrailEvent event);
  public void buddyUpdate(XmppBuddyUpdateEvent event);
  public void connected(XmppConnectedEvent event);
  public void connectionStatus(XmppConnectionStatusEvent event);
  public void disconnected(XmppDisconnectedEvent event);
  public void endTransfer(XmppEndTransferEvent event);
  public void error(XmppErrorEvent event);
  public void messageIn(XmppMessageInEvent event);
  public void presence(XmppPresenceEvent event);
  public void readyToSend(XmppReadyToSendEvent event);
  public void startTransfer(XmppStartTransferEvent event);
  public void subscriptionRequest(XmppSubscriptionRequestEvent event);
  public void sync(XmppSyncEvent event);
  public void transfer(XmppTransferEvent event);
  
}
