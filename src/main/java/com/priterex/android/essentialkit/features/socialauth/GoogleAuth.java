package com.priterex.android.essentialkit.features.socialauth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.a;
import com.google.android.gms.auth.api.signin.b;
import com.google.android.gms.games.d;

/**
 * Signs in to google play games services; one instance per process.
 */
public class GoogleAuth
{
    private static GoogleAuth instance;

    private final Context context;

    private GoogleAuth(Context context)
    {
        this.context = context;
    }

    public static synchronized GoogleAuth getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new GoogleAuth(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Whether the sign-in service has a last signed-in account.
     */
    public boolean hasLastSignedInAccount()
    {
        return a.b(context) != null;
    }

    /**
     * Id of the last signed-in account, or null when there is none.
     */
    public String getPlayerId()
    {
        b account = a.b(context);
        return account == null ? null : account.a();
    }

    /**
     * Signs in, then hands the current player to the listener; every failure reaches
     * onFailure with the failed task's message.
     *
     * @param silent sign in without UI, which only succeeds for an account already signed in
     */
    public void Authenticate(final IAuthenticationListener listener, boolean silent)
    {
        com.google.android.gms.auth.api.signin.c client = a.a(context);
        (silent ? client.a() : client.b()).b(signInTask -> {
            if (!signInTask.j())
            {
                listener.onFailure(signInTask.f().getMessage());
                return;
            }
            d.b(context, signInTask.g()).a().b(playerTask -> {
                if (playerTask.j())
                {
                    listener.onSuccess(playerTask.g());
                }
                else
                {
                    listener.onFailure(playerTask.f().getMessage());
                }
            });
        });
    }
}
