/*
 * Contract for registering an adapter listener and bulk-adding data items.
 */
package com.calnorio.pen.timeline;

import java.util.Collection;

public interface IAdapterProxy<Data> {

    void setAdapterListener(BaseAdapter.AdapterListener<Data> adapterListener);

    void addAllData(Collection<Data> datas);

}
