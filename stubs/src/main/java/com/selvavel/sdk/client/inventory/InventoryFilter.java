package com.selvavel.sdk.client.inventory;

import com.selvavel.model.idtype.GId;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the platform SDK's type of the same name: which managed objects to list.
 */
public class InventoryFilter {

    private List<GId> ids;

    public InventoryFilter byIds(GId... ids) {
        this.ids = Arrays.asList(ids);
        return this;
    }

    public List<GId> getIds() {
        return ids;
    }
}
