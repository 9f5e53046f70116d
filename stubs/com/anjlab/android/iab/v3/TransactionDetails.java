// Stand-in for anjlab's in-app billing library (no billing service here).
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
