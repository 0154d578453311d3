/*
 * Reports an authentication result: onSuccess with an h value, onFailure with cause text.
 */
package com.priterex.android.essentialkit.features.socialauth;

import com.google.android.gms.games.h;

public interface IAuthenticationListener
{

    void onSuccess(h currPlayer);

    void onFailure(String cause);
}
