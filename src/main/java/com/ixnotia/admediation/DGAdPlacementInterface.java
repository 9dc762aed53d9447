/*
 * Operations each ad placement provides: showing, hiding, building platform adapters and handling
 * refresh ticks.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdTimer;

public interface DGAdPlacementInterface {
 void showAD(boolean refresh);
 DGAdAdapter buildAdapter(String platformId);
 void onRefresh(DGAdTimer timer);
 void hideAD();
}
