/*
 * Keeps an ordered list of transcoders keyed by source and target class. A lookup returns the
 * identity transcoder when the source class already is the target type; otherwise entries are
 * tried in registration order and the first whose class pair fits wins. Every public method locks
 * on the registry instance.
 */
package app.transcode;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {

    public static final class Entry<Z, R> {
        public final Class<Z> fromClass;
        public final Class<R> toClass;
        public final ResourceTranscoder transcoder;

        public Entry(Class<Z> fromClass, Class<R> toClass, ResourceTranscoder transcoder) {
            this.fromClass = fromClass;
            this.toClass = toClass;
            this.transcoder = transcoder;
        }

        /**
         * Matches when the stored source type equals or is a supertype of the resource class, and
         * the stored target type equals or is a subtype of the requested class. For example, an
         * entry from Drawable to BitmapDrawable handles a request from BitmapDrawable to Drawable.
         */
        public boolean handles(Class<?> resourceClass, Class<?> transcodeClass) {
            return this.fromClass.isAssignableFrom(resourceClass) && transcodeClass.isAssignableFrom( this.toClass );
        }

    }

    public final List<Entry<?, ?>> transcoders = new ArrayList<>();

    public synchronized <Z, R> ResourceTranscoder get(Class<Z> inTranscodeClass,
                                                                Class<R> outClass) {
        if( outClass.isAssignableFrom( inTranscodeClass ) ) {
            return UnitTranscoder.get();
        }
        // Because the first fit wins, an entry registered earlier takes precedence over any later
        // entry that would also match.
        for( Entry<?, ?> entry : transcoders ) {
            if( entry.handles( inTranscodeClass, outClass ) ) {
                return entry.transcoder;
            }
        }

        throw new IllegalArgumentException( "No transcoder registered to transcode from " + inTranscodeClass + " to " + outClass );
    }

    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> resourceClass,
                                                                  Class<R> transcodeClass ) {
        List<Class<R>> transcodeClasses = new ArrayList<>();

        if( transcodeClass.isAssignableFrom( resourceClass ) ) {
            transcodeClasses.add(transcodeClass);
            return transcodeClasses;
        }

        // Each matching entry appends the requested class again, so two matching entries give a
        // two-element list and no match gives an empty list.
        for( Entry<?, ?> entry : transcoders ) {
            if( entry.handles( resourceClass, transcodeClass ) ) {
                transcodeClasses.add( transcodeClass );
            }
        }

        return transcodeClasses;
    }

    public synchronized <Z, R> void register(Class<Z> resourceClass,
                                                       Class<R> transcodeClass,
                                                       ResourceTranscoder transcoder) {
        transcoders.add( new Entry<>( resourceClass, transcodeClass, transcoder ) );
    }

}
