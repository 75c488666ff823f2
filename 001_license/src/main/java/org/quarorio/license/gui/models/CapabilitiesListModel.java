package org.quarorio.license.gui.models;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

/**
 * The TreeSet keeps entries sorted and free of duplicates, so list indexes follow alphabetical
 * order.
 */
public class CapabilitiesListModel extends AbstractListModel {
    private Set<String> capabilities = new TreeSet<String>();

    public CapabilitiesListModel() {
    }

    public CapabilitiesListModel(String[] capabilities) {
        this.capabilities.addAll(Arrays.asList(capabilities));
    }

    /**
     * Returns a copy, so changes to it do not affect the model.
     */
    public Set<String> getCapabilities() {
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
        this.capabilities = new TreeSet<String>(capabilities);
        fireContentsChanged(this, 0, getSize());
    }

    public void setCapabilities(String[] capabilities) {
        setCapabilities(Arrays.asList(capabilities));
    }

    public int getSize() {
        return capabilities.size();
    }

    /**
     * Copies the whole set to an array on every call, so each lookup takes time linear in the
     * size.
     */
    public Object getElementAt(int index) {
        return capabilities.toArray()[index];
    }
}
