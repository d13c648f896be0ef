/*
 * Loads the app's light and bold typefaces from the font files in assets on first request and
 * caches them in fields of one shared instance. Later requests reuse the loaded face instead of
 * reading the file again.
 */
package com.brirolio.brirolioMovil.Objects;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Proveedor de tipo de fuentes
 * <p>
 * Propone los tipos que existen y si no existe lo crea, finalmente lo devuelve.
 */
public class TypefaceProvider {
    
    /**
     * Cache slots, null until the first request for that style.
     */
    private Typeface light = null;
    private Typeface bold = null;
    
    private TypefaceProvider() {
    }
    
    /**
     * Any name other than "bold", whether "light" or unknown, yields the light face, and a null
     * name throws NullPointerException from the string switch. The context is used only to reach
     * the assets on a first load.
     */
    public Typeface getTypeface(final String typefaceName, final Context context) {
        
        // TODO Implementar con un mapa
        switch (typefaceName) {
            case "light":
                if (light == null) {
                    light = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
                }
                
                return light;
            case "bold":
                if (bold == null) {
                    bold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
                }
                
                return bold;
            default:
                if (light == null) {
                    light = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
                }
                
                return light;
        }
    }
    
    private static TypefaceProvider _instance = null;
    
    public static TypefaceProvider getInstance() {
        if (_instance == null) {
            _instance = new TypefaceProvider();
        }
        return _instance;
    }
}
