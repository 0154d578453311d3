package com.priterex.android.essentialkit.common.interfaces;

/**
 * A feature of the plug-in that the native layer can ask for by name.
 */
public interface IFeature
{
    String getFeatureName();
}
