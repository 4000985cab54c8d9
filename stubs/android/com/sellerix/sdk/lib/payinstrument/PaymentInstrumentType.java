/*
 * Stand-in for the wallet SDK's PaymentInstrumentType, which is not available to this build.
 */
package com.sellerix.sdk.lib.payinstrument;

public enum PaymentInstrumentType {
    MK_WALLET, DEBIT_CARD, CREDIT_CARD, NETBANKING
}
