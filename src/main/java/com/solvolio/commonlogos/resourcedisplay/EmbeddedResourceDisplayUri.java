/*
 * Converts between Android URIs and typed embedded resource display objects. A string or Uri is
 * parsed, and its scheme is checked against the two accepted schemes. The scheme-specific part is
 * then loaded into a ParametersDictionary, whose empty-key entry picks the concrete subtype to
 * build. toUri and toHotStringUri go the other way: they write the save() output as the
 * scheme-specific part, under one of the two schemes.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvolio.commonlogos.app.NamedParametersDictionary;
import com.solvolio.commonlogos.communitynotes.CommunityNoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.notes.NoteEmbeddedResourceDisplayUri;
import com.solvolio.digitallibrary.ReadingPlanEmbeddedResourceDisplayUri;
import com.solvolio.utility.ParametersDictionary;

/**
 * Base class for URIs that carry embedded resource display data.
 */
public abstract class EmbeddedResourceDisplayUri extends NamedParametersDictionary {

    /**
     * Returns null when parsing gives no Uri or when the scheme is not one of the two accepted
     * ones. An unknown type name still throws.
     */
    public static EmbeddedResourceDisplayUri create(String uriString) {
        Uri uri = Uri.parse(uriString);
        return uri != null ? create(uri) : null;
    }

    public Uri toUri() {
        return Uri.fromParts("logos-android", save().toString(), null);
    }

    public Uri toHotStringUri() {
        return Uri.fromParts("urilink.1.logos-android", save().toString(), null);
    }

    protected EmbeddedResourceDisplayUri(@Nullable String name) {
        super(name);
    }

    private static EmbeddedResourceDisplayUri create(@NonNull Uri uri) {
        if (!"urilink.1.logos-android".equals(uri.getScheme()) && !"logos-android".equals(uri.getScheme())) {
            return null;
        }

        String uriString = uri.getSchemeSpecificPart();

        return create(new ParametersDictionary(uriString));
    }

    private static EmbeddedResourceDisplayUri create(ParametersDictionary parametersDictionary) {
        // The empty-key entry names the concrete type, e.g. "Note" goes to
        // NoteEmbeddedResourceDisplayUri. A missing or unmatched name falls through to the
        // exception below.
        String name = parametersDictionary.get("");
        if ("CommunityNote".equals(name)) {
            return CommunityNoteEmbeddedResourceDisplayUri.create(parametersDictionary);
        }
        if ("Note".equals(name)) {
            return NoteEmbeddedResourceDisplayUri.create(parametersDictionary);
        }
        if ("ReadingPlan".equals(name)) {
            return ReadingPlanEmbeddedResourceDisplayUri.create(parametersDictionary);
        }
        if ("ResourceLocation".equals(name)) {
            return ResourceLocationEmbeddedResourceDisplayUri.create(parametersDictionary);
        }
        throw new IllegalStateException("Unknown name " + name);
    }

}
