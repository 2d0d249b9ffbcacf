/*
 * Stand-in for the constants of the data provider app (package com.sybase.dataprovider), which
 * hosts the data vault content provider and cannot be had. See DataVaultProvider.
 */
package com.sybase.dataprovider;

import android.net.Uri;

public final class DataProviderConstants {
    public static final Uri DATA_VAULT_CONTENT_URI = Uri.parse( "content://com.sybase.dataprovider.datavaultprovider/vault" );

    private DataProviderConstants() {
    }
}
