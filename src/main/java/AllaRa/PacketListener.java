package AllaRa;

/**
 * This interface declares the methods a class needs in order to receive packet events
 */
public interface PacketListener {

/**
 * Reports one packet; length gives how many bytes of packetData matter.
 */
public void firePacketIn(int direction, String destAddr, int destPort,
  String srcAddr, String srcPort, String localIP, String remoteIP,
  boolean isEncrypted, byte[] packetData, String packetType, int length);

}
