package com.priterex.android.essentialkit.common.interfaces;

import android.content.Intent;

/**
 * Receives the result of an intent started through ConnectorFragment.
 */
public interface IFragmentResultListener
{
    void onResult(int resultCode, Intent data, boolean neverAskAgain);
}
