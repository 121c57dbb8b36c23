/*
 * Hilt injector contract through which a WhymprOfferBottomSheet receives its injected members.
 */
package com.telvarel.subscriptions.whymprtrial;

public interface WhymprOfferBottomSheet_GeneratedInjector {
  void injectWhymprOfferBottomSheet(WhymprOfferBottomSheet whymprOfferBottomSheet);
}
