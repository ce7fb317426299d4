package teltetix;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The connections of an Ipdaemon by connection id: a view of the server's current list, which
 * refuses changes when read-only.
 */
public class ConnectionMap extends AbstractMap<Object, Object> {
  private Map<Object, Object> connections;

  public ConnectionMap(Map connections, boolean readOnly) {
    this.connections = readOnly ? Collections.unmodifiableMap(connections) : connections;
  }

  @Override
  public Set<Map.Entry<Object, Object>> entrySet() {
    return connections.entrySet();
  }
}
