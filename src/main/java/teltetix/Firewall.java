package teltetix;

import AllaRa.FirewallSettings;

/**
 * The firewall or proxy a component connects through, as the component hands it out and takes it.
 */
public class Firewall {
  private FirewallSettings data;

  public Firewall(FirewallSettings data) {
    this.data = data;
  }

  public FirewallSettings toFirewallData() {
    return data;
  }
}
