package com.solvolio.digitallibrary;

import com.google.common.base.Preconditions;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;

/**
 * Implementation of {@link ResourceDisplayArticle} for Logos resources.
 */
public final class LogosResourceDisplayArticle extends ResourceDisplayArticle {
    private final int m_article;

    /**
     * Constructs a new resource display article.
     * @param resource the resource
     * @param article the article number
     */
    public LogosResourceDisplayArticle(LogosResource resource, int article) {
        super(resource);
        // -1 is rejected as an article number.
        Preconditions.checkArgument(article != -1);
        m_article = article;
    }

    @Override
    public ResourceDisplayArticle getPreviousArticle() {
        // Native article lookups run under the per-resource SinaiLock.
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(getResource().getResourceId())) {
            return ((LogosResource)getResource()).getPreviousArticleFromArticle(m_article);
        }
    }

    @Override
    public ResourceDisplayArticle getNextArticle() {
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(getResource().getResourceId())) {
            return ((LogosResource)getResource()).getNextArticleFromArticle(m_article);
        }
    }

    public String getArticleId() {
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(getResource().getResourceId())) {
            return ((LogosResource)getResource()).articleNumberToArticleId(m_article);
        }
    }

    /**
     * Gets the article number.
     * @return the article number
     */
    public int getArticle() {
        return m_article;
    }
}
