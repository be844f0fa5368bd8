// Stand-in for GeckoLib's render-state data: values keyed by data tickets.
package software.bernie.geckolib.renderer.base;

import java.util.Map;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public interface GeoRenderState {
    Map<DataTicket<?>, Object> getDataMap();

    default <D> void addGeckolibData(DataTicket<D> ticket, D value) {
        getDataMap().put(ticket, value);
    }

    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) {
        Object value = getDataMap().get(ticket);
        return value == null ? fallback : ticket.type().cast(value);
    }
}
