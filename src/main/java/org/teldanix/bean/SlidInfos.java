package org.teldanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * serialVersionUID is fixed, so changing fields keeps old serialized forms readable only while
 * they stay compatible.
 */
public class SlidInfos implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * List of SlidInfo, the type fastjson builds the items as; serialization fails if its
     * elements are not serializable.
     */
    private List<SlidInfo> items;

    public int getId() {

        return id;
    }

    public List<SlidInfo> getItems() {

        return items;
    }

    public void setId(int id) {

        this.id = id;
    }

    public void setItems(List<SlidInfo> items) {

        this.items = items;
    }

    @Override
    public String toString() {

        return "SlidInfos [id=" + id + ", items=" + items + "]";
    }
}
