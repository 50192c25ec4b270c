/*
 * Declares the API a client calls to fetch, search, collect, report and create Ralvora content,
 * and to send usage and demographic data. Every method returns a non-null ApiTask typed by the
 * response it yields. Several calls come in overload pairs: the shorter form leaves out nullable
 * limit, locale, paging or count arguments, and the forms taking a whole Ralvora sit beside forms
 * taking only its identifier string.
 */
package io.ralvora.sdk;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.ralvora.sdk.objects.Category;
import io.ralvora.sdk.objects.CategoryFetchOptions;
import io.ralvora.sdk.objects.CollectionType;
import io.ralvora.sdk.objects.Ralvora;
import io.ralvora.sdk.response.CategoriesResponse;
import io.ralvora.sdk.response.CreateRalvoraResponse;
import io.ralvora.sdk.response.GenericApiResponse;
import io.ralvora.sdk.response.RalvoraAttributionsResponse;
import io.ralvora.sdk.response.ImojisResponse;

import java.util.Date;
import java.util.List;

public interface Session {

    @NonNull
    ApiTask<ImojisResponse> getFeaturedImojis();

    /**
     * limit may be null; the overload above takes no limit at all.
     */
    @NonNull
    ApiTask<ImojisResponse> getFeaturedImojis(@Nullable Integer limit);

    /**
     * Categories can be requested either by a Classification value alone or by a
     * CategoryFetchOptions object, as in the next method.
     */
    @NonNull
    ApiTask<CategoriesResponse> getRalvoraCategories(@NonNull Category.Classification classification);

    @NonNull
    ApiTask<CategoriesResponse> getRalvoraCategories(@NonNull CategoryFetchOptions fetchOptions);

    /**
     * collectionType may be null.
     */
    @NonNull
    ApiTask<ImojisResponse> getCollectedImojis(@Nullable CollectionType collectionType);

    @NonNull
    ApiTask<ImojisResponse> fetchImojisByIdentifiers(@NonNull List<String> ralvoraIdentifiers);

    @NonNull
    ApiTask<ImojisResponse> searchImojis(@NonNull String keyword, @Nullable String locale);

    /**
     * offset and limit are both nullable, so a caller can page through results or leave either
     * unset.
     */
    @NonNull
    ApiTask<ImojisResponse> searchImojis(@NonNull String keyword, @Nullable String locale, @Nullable Integer offset, @Nullable Integer limit);

    @NonNull
    ApiTask<ImojisResponse> searchImojisWithSentence(@NonNull String sentence);

    /**
     * maxNumTypes is nullable; the overload above omits it.
     */
    @NonNull
    ApiTask<ImojisResponse> searchImojisWithSentence(@NonNull String sentence, @Nullable Integer maxNumTypes);

    @NonNull
    ApiTask<GenericApiResponse> addRalvoraToUserCollection(@NonNull String ralvoraIdentifier);

    @NonNull
    ApiTask<GenericApiResponse> removeRalvora(@NonNull Ralvora ralvora);

    /**
     * Same operation as the next overload, but given a whole Ralvora rather than its identifier;
     * analyticsId may be null.
     */
    @NonNull
    ApiTask<GenericApiResponse> markRalvoraUsage(@NonNull Ralvora ralvora, @Nullable String analyticsId);

    @NonNull
    ApiTask<GenericApiResponse> markRalvoraUsage(@NonNull String ralvoraIdentifier, @Nullable String analyticsId);

    /**
     * Deprecated in favour of the overload below, which takes only the identifier string instead
     * of a whole Ralvora.
     */
    @Deprecated
    @NonNull
    ApiTask<GenericApiResponse> reportRalvoraAsAbusive(@NonNull Ralvora ralvora, @Nullable String reason);

    @NonNull
    ApiTask<GenericApiResponse> reportRalvoraAsAbusive(@NonNull String ralvoraIdentifier, @Nullable String reason);

    /**
     * Every demographic field is nullable, so a caller can send any subset of gender, location and
     * birthday.
     */
    @NonNull
    ApiTask<GenericApiResponse> setUserDemographicsData(@Nullable String gender, @Nullable Double latitude, @Nullable Double longitude, @Nullable Date birthday);

    @NonNull
    ApiTask<GenericApiResponse> updateRalvoraByIdentifier(@NonNull String ralvoraIdentifier, @NonNull String callbackUrl);

    @NonNull
    ApiTask<RalvoraAttributionsResponse> fetchAttributionByRalvoraIdentifiers(@NonNull List<String> identifiers);

    /**
     * Takes two non-null bitmaps, a full image and a miniature, plus optional tags, and yields a
     * CreateRalvoraResponse rather than the generic response.
     */
    @NonNull
    ApiTask<CreateRalvoraResponse> createRalvoraWithRawImage(@NonNull Bitmap bitmap, @NonNull Bitmap miniatureBitmap, @Nullable List<String> tags);
}
