/*
 * Turns the outcome of an authentication attempt into a cloud services initialise result. A
 * success with a non-null player reports success, while a null player or an authentication failure
 * reports failure with a message. A null listener makes both callbacks do nothing.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import com.google.android.gms.games.h;
import com.priterex.android.essentialkit.features.socialauth.IAuthenticationListener;

class InitialiseAuthenticationListener implements IAuthenticationListener
{
    final ICloudServices.IInitialiseListener listener;

    /**
     * The CloudServices argument is not kept.
     */
    InitialiseAuthenticationListener(CloudServices cloudServices_, ICloudServices.IInitialiseListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onSuccess(h currPlayer)
    {
        if (listener == null)
        {
            return;
        }

        if(currPlayer != null)
        {
            listener.onSuccess();
        }
        else
        {
            listener.onFailed("Signout of google play services. Call Syncronize manually again or sign-in again from game services");
        }

    }

    @Override
    public void onFailure(String cause)
    {
        if (listener == null)
        {
            return;
        }

        listener.onFailed(cause);
    }
}
