/*
 * Holds a sorted, duplicate-free set of capability strings and shows it to a Swing list by
 * position, with getElementAt indexing into alphabetical order; addAll, removeAll and
 * setCapabilities tell listeners by firing a contents-changed event over the whole range.
 */
package org.quarorio.license.gui.models;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

public class CapabilitiesListModel extends AbstractListModel {

  /**
   * TreeSet keeps natural string order and drops duplicates, so an element's index can shift when
   * others are added.
   */
  private Set<String>       capabilities = new TreeSet<String>();

  public CapabilitiesListModel() {
    super();
  }

  public CapabilitiesListModel(String[] capabilities) {
    super();
    this.capabilities.addAll(Arrays.asList(capabilities));
  }

  public void removeCapability(String capability) {
    capabilities.remove(capability);
  }

  public void addCapability(String capability) {
    capabilities.add(capability);
  }

  public Set<String> getCapabilities() {
    // Returns a copy, so changes to it leave the model untouched.
    return new TreeSet<String>(capabilities);
  }

  public void addAll(Collection<String> extra) {
    capabilities.addAll(extra);
    fireContentsChanged(this, 0, getSize());
  }

  public void removeAll(Collection<String> removed) {
    capabilities.removeAll(removed);
    fireContentsChanged(this, 0, getSize());
  }

  public void setCapabilities(Collection<String> capabilities) {
    // Replaces the set, so ["b","a","b"] becomes {"a","b"} with size 2.
    this.capabilities = new TreeSet<String>(capabilities);
    fireContentsChanged(this, 0, getSize());
  }

  public void setCapabilities(String[] capabilities) {
    setCapabilities(Arrays.asList(capabilities));
  }

  @Override
  public int getSize() {
    return capabilities.size();
  }

  @Override
  public Object getElementAt(int index) {
    // Copies the set to an array on every call, so index 0 is the alphabetically first string.
    return capabilities.toArray()[index];
  }
}
