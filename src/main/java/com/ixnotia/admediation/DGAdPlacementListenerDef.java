/*
 * Empty implementation of every DGAdPlacementListener callback, so a listener can extend it and
 * override only the events it needs. Each method does nothing, so any event not overridden, such
 * as a click, fill or rewarded-video result, is dropped without effect.
 */
package com.ixnotia.admediation;

public class DGAdPlacementListenerDef implements DGAdPlacement.DGAdPlacementListener {
 @Override
 public void onPlacementRequest(DGAdPlacement placement) {

 }

 @Override
 public void onPlacementClick(DGAdPlacement placement, String platformId, Object extra) {
 }

 @Override
 public void onPlacementSDKRequest(DGAdPlacement placement, String platformId) {
 }

 @Override
 public void onPlacementFilled(DGAdPlacement placement, String platformId) {
 }

 @Override
 public void onPlacementImpression(DGAdPlacement placement, String platformId, Object extra) {
 }

 @Override
 public void onInterstitialDismissed(DGAdPlacement placement, String platformId) {
 }

 @Override
 public void onRewardedVideoPlayCompleted(DGAdPlacement placement, String platformId) {
 }

 @Override
 public void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String platformId) {
 }

 @Override
 public void onRewardedVideoDidDisappear(DGAdPlacement placement, String platformId) {
 }
}
