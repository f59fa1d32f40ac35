/*
 * Resolves font requests to typefaces through a shared cache. resolve applies the interceptor's
 * weight adjustment and builds a TypefaceRequest. loadTypeface returns a cached result if it is
 * cacheable; otherwise it creates a typeface from the PlatformTypefaces held in the cache field's
 * payload and stores it if no entry is present yet. The map is guarded by the lock in the store's
 * first slot, but typeface creation runs outside that lock.
 */
package unnamed;

import android.graphics.Typeface;

public final class FontLoader implements TypefaceResolver {
    public final FontResolveInterceptor context;
    public final PooledStore lock;
    public final DiagnosticLog cache;

    public FontLoader(LockRegistry resourceLoader, FontResolveInterceptor platformFontLoader) {
        PooledStore pooledStore = FontCaches.typefaceCache;
        Object dispatcher = FontScopes.globalScope;
        FontScope globalScope = FontScopes.globalScope;
        DispatcherContext ioScope = DispatcherHolder.io;
        globalScope.getClass();
        ModelKt.createScope(Equality.combine(globalScope, ioScope).plus(ContextElements.EMPTY).plus(new JobElement(null)));
        // Its payload is read by loadTypeface as the PlatformTypefaces used to create typefaces.
        DiagnosticLog diagnosticLog = new DiagnosticLog((byte) 22);
        this.context = platformFontLoader;
        this.lock = pooledStore;
        this.cache = diagnosticLog;
        new Handler22(this, (byte) 20);
    }

    public final TypefaceResult loadTypeface(TypefaceRequest fontRequest) {
        PooledStore pooledStore = lock;
        synchronized ((SyncLock) pooledStore.first) {
            TypefaceResult cached = (TypefaceResult) ((IntBuffer) pooledStore.second).get(fontRequest);
            if (cached != null) {
                if (cached.cacheable) {
                    return cached;
                }
                // A cached entry that is not cacheable is dropped under the map's own lock, and
                // size is decremented only when remove actually found an entry.
                IntBuffer mutableMap = (IntBuffer) pooledStore.second;
                synchronized (mutableMap.lock) {
                    Object removed = mutableMap.storage.entries.remove(fontRequest);
                    if (removed != null) {
                        mutableMap.size--;
                    }
                }
            }
        }
        TypefaceResult realize;
        try {
            FontFamily fontFamily = fontRequest.fontFamily;
            PlatformTypefaces typefaces = (PlatformTypefaces) cache.payload;
            int fontStyle = fontRequest.fontStyle;
            FontWeight fontWeight = fontRequest.fontWeight;
            realize = null;
            resolved: {
                Typeface typeface;
                // A null family or a DefaultFontFamily yields a default typeface, a
                // NamedFontFamily goes to loadNamed, and any other family leaves realize null.
                if (fontFamily != null && !(fontFamily instanceof DefaultFontFamily)) {
                    if (!(fontFamily instanceof NamedFontFamily)) {
                        break resolved;
                    }
                    typeface = typefaces.loadNamed((NamedFontFamily) fontFamily, fontWeight, fontStyle);
                } else {
                    // kind 21 selects createLegacy; every other kind uses createModern.
                    switch (typefaces.kind) {
                        case 21:
                            typeface = PlatformTypefaces.createLegacy(null, fontWeight, fontStyle);
                            break;
                        default:
                            typeface = PlatformTypefaces.createModern(null, fontWeight, fontStyle);
                            break;
                    }
                }
                realize = new TypefaceResult(typeface);
            }
            if (realize == null) {
                // This throw sits inside the try, so the catch below wraps it in a second
                // IllegalStateException with the same message.
                throw new IllegalStateException("Could not load font");
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load font", e);
        }
        synchronized ((SyncLock) pooledStore.first) {
            // The result is stored only if it is cacheable and no entry appeared while the lock
            // was released, so an entry written by a concurrent load is kept.
            if (((IntBuffer) pooledStore.second).get(fontRequest) == null && realize.cacheable) {
                ((IntBuffer) pooledStore.second).put(fontRequest, realize);
            }
        }
        return realize;
    }

    public final TypefaceResult resolve(FontFamily fontFamily, FontWeight fontWeight, int fontStyle, int fontSynthesis) {
        int adjustment = context.weightAdjustment;
        // Both 0 and Integer.MAX_VALUE mean no adjustment. Otherwise the adjustment is added to
        // the weight and the sum goes through coerceInInt with limits 1 and 1000; for example,
        // weight 400 with adjustment 300 gives 700.
        if (adjustment != 0 && adjustment != Integer.MAX_VALUE) {
            fontWeight = new FontWeight(ImageUtils.coerceInInt(fontWeight.weight + adjustment, 1, 1000));
        }
        return loadTypeface(new TypefaceRequest(fontFamily, fontWeight, fontStyle, fontSynthesis, null));
    }
}
