/*
 * Callback types that CloudServices takes from the native layer: one each for external data
 * changes and player changes, and success and failure pairs for sync, snapshot open and close, and
 * initialisation.
 */
package com.priterex.android.essentialkit.features.cloudservices;

/**
 * Listeners that the native layer hands to CloudServices.
 */
public interface ICloudServices
{
    interface IExternalDataChangedListener
    {
        void onChange(ExternalChangeReason reason, String[] changedKeys);
    }

    interface IOnUserChangedListener
    {
        void onChange(String playerId);
    }

    interface ISyncronizeListener
    {
        void onSuccess();

        void onFailure(String error);
    }

    interface IOpenSnapshotListener
    {
        void onSuccess();

        void onFailure(String error);
    }

    interface ICloseSnapshotListener
    {
        void onSuccess();

        void onFailure(String error);
    }

    /**
     * Unlike the others, its failure method is named onFailed.
     */
    interface IInitialiseListener
    {
        void onSuccess();

        void onFailed(String error);
    }
}
