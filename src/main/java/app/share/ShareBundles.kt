/*
 * Converts Facebook SDK share content into Bundle parameter maps, with one builder each for link,
 * photo, feed and web share content. The link and photo builders start from buildContentBundle so
 * they carry the hashtag, while the feed and web builders fill a fresh Bundle themselves. Text
 * values go through the SDK's putNonEmptyString, which leaves out null or empty strings.
 */
package app.share

import android.os.Bundle
import com.facebook.internal.Utility
import com.facebook.share.internal.ShareFeedContent
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent

object ShareBundles {

    @JvmStatic
    fun buildLinkBundle(shareLinkContent: ShareLinkContent): Bundle {
        val parameters = buildContentBundle(shareLinkContent)
        Utility.putUri(parameters, "href", shareLinkContent.contentUrl)
        Utility.putNonEmptyString(parameters, "quote", shareLinkContent.quote)
        return parameters
    }


    @JvmStatic
    fun buildPhotoBundle(sharePhotoContent: SharePhotoContent): Bundle {
        val parameters = buildContentBundle(sharePhotoContent)
        // A null photo list still puts the media key, holding an empty array; each entry is the
        // photo's imageUrl as text.
        val photos: List<SharePhoto> = sharePhotoContent.photos ?: emptyList()
        val imageUrls = ArrayList<String>(photos.size)
        for (photo in photos) {
            imageUrls.add(photo.imageUrl.toString())
        }
        parameters.putStringArray("media", imageUrls.toTypedArray())
        return parameters
    }


    @JvmStatic
    fun buildContentBundle(shareContent: ShareContent<*, *>): Bundle {
        val parameters = Bundle()
        val shareHashtag = shareContent.shareHashtag
        Utility.putNonEmptyString(parameters, "hashtag", shareHashtag?.hashtag)
        return parameters
    }


    @JvmStatic
    fun buildFeedBundle(shareFeedContent: ShareFeedContent): Bundle {
        val params = Bundle()
        Utility.putNonEmptyString(params, "to", shareFeedContent.toId)
        Utility.putNonEmptyString(params, "link", shareFeedContent.link)
        Utility.putNonEmptyString(params, "picture", shareFeedContent.picture)
        Utility.putNonEmptyString(params, "source", shareFeedContent.mediaSource)
        Utility.putNonEmptyString(params, "name", shareFeedContent.linkName)
        Utility.putNonEmptyString(params, "caption", shareFeedContent.linkCaption)
        Utility.putNonEmptyString(params, "description", shareFeedContent.linkDescription)
        return params
    }


    @JvmStatic
    fun buildWebShareBundle(shareLinkContent: ShareLinkContent): Bundle {
        val result = Bundle()
        val contentUrl = shareLinkContent.contentUrl
        Utility.putNonEmptyString(result, "link", Utility.getUriString(contentUrl))
        Utility.putNonEmptyString(result, "quote", shareLinkContent.quote)
        val shareHashtag = shareLinkContent.shareHashtag
        Utility.putNonEmptyString(result, "hashtag", shareHashtag?.hashtag)
        return result
    }
}
