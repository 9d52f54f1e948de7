/*
 * Holds typed references to the views of the fragment_word_lookup_factbook_page layout, whose root
 * is a CardView. inflate builds the layout from its resource and hands the new view to bind. bind
 * looks up sixteen child views by id in a fixed order and passes them, with the root, to the
 * private constructor. A binding is only obtained through these two methods, and it is built only
 * when every listed id resolves. The first id that does not resolve stops the lookup, and its
 * resource name is thrown in a NullPointerException.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.LogosRichTextView;

public final class FragmentWordLookupFactbookPageBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as CardView so callers need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView articleIcon;

  @NonNull
  public final TextView articleSubtitle;

  @NonNull
  public final TextView articleTitle;

  /**
   * bind assigns this from the generic findViewById, so the view at R.id.description must be a
   * LogosRichTextView or the assignment throws ClassCastException; keyArticle below has the same
   * requirement.
   */
  @NonNull
  public final LogosRichTextView description;

  @NonNull
  public final ImageView factbookIcon;

  @NonNull
  public final ImageView factbookIconOpenFactbookPage;

  @NonNull
  public final ImageView factbookIconShowAllEntries;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final ImageView kebab;

  @NonNull
  public final LogosRichTextView keyArticle;

  @NonNull
  public final TextView keyArticleTitle;

  @NonNull
  public final TextView openFactbookPage;

  @NonNull
  public final TextView showAllEntries;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout wordDataConstraint;

  private FragmentWordLookupFactbookPageBinding(@NonNull CardView rootView,
      @NonNull ImageView articleIcon, @NonNull TextView articleSubtitle,
      @NonNull TextView articleTitle, @NonNull LogosRichTextView description,
      @NonNull ImageView factbookIcon, @NonNull ImageView factbookIconOpenFactbookPage,
      @NonNull ImageView factbookIconShowAllEntries, @NonNull View footerDivider,
      @NonNull View headerDivider, @NonNull ImageView kebab, @NonNull LogosRichTextView keyArticle,
      @NonNull TextView keyArticleTitle, @NonNull TextView openFactbookPage,
      @NonNull TextView showAllEntries, @NonNull TextView title,
      @NonNull ConstraintLayout wordDataConstraint) {
    this.rootView = rootView;
    this.articleIcon = articleIcon;
    this.articleSubtitle = articleSubtitle;
    this.articleTitle = articleTitle;
    this.description = description;
    this.factbookIcon = factbookIcon;
    this.factbookIconOpenFactbookPage = factbookIconOpenFactbookPage;
    this.factbookIconShowAllEntries = factbookIconShowAllEntries;
    this.footerDivider = footerDivider;
    this.headerDivider = headerDivider;
    this.kebab = kebab;
    this.keyArticle = keyArticle;
    this.keyArticleTitle = keyArticleTitle;
    this.openFactbookPage = openFactbookPage;
    this.showAllEntries = showAllEntries;
    this.title = title;
    this.wordDataConstraint = wordDataConstraint;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWordLookupFactbookPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false even when the caller asked to attach. A
    // non-null parent still supplies LayoutParams, and attaching is left to the explicit addView
    // below.
    View root = inflater.inflate(R.layout.fragment_word_lookup_factbook_page, parent, false);
    if (attachToParent) {
      // This dereferences parent, so a call with attachToParent true and a null parent throws
      // here; callers passing null must pass false.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup uses rootView.findViewById, which searches rootView and all its descendants.
   * Lookups run in declaration order, so with several ids absent only the first one is reported.
   */
  @NonNull
  public static FragmentWordLookupFactbookPageBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // id is reassigned before every lookup, so after a break it still holds the id that failed.
    // For example, if article_title is absent, both earlier lookups succeed, id is
    // R.id.article_title at the break, and that name appears in the message.
    missingId: {
      id = R.id.article_icon;
      ImageView articleIcon = rootView.findViewById(id);
      if (articleIcon == null) {
        break missingId;
      }

      id = R.id.article_subtitle;
      TextView articleSubtitle = rootView.findViewById(id);
      if (articleSubtitle == null) {
        break missingId;
      }

      id = R.id.article_title;
      TextView articleTitle = rootView.findViewById(id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.description;
      LogosRichTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.factbook_icon;
      ImageView factbookIcon = rootView.findViewById(id);
      if (factbookIcon == null) {
        break missingId;
      }

      id = R.id.factbook_icon_open_factbook_page;
      ImageView factbookIconOpenFactbookPage = rootView.findViewById(id);
      if (factbookIconOpenFactbookPage == null) {
        break missingId;
      }

      id = R.id.factbook_icon_show_all_entries;
      ImageView factbookIconShowAllEntries = rootView.findViewById(id);
      if (factbookIconShowAllEntries == null) {
        break missingId;
      }

      id = R.id.footer_divider;
      View footerDivider = rootView.findViewById(id);
      if (footerDivider == null) {
        break missingId;
      }

      id = R.id.header_divider;
      View headerDivider = rootView.findViewById(id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.kebab;
      ImageView kebab = rootView.findViewById(id);
      if (kebab == null) {
        break missingId;
      }

      id = R.id.key_article;
      LogosRichTextView keyArticle = rootView.findViewById(id);
      if (keyArticle == null) {
        break missingId;
      }

      id = R.id.key_article_title;
      TextView keyArticleTitle = rootView.findViewById(id);
      if (keyArticleTitle == null) {
        break missingId;
      }

      id = R.id.open_factbook_page;
      TextView openFactbookPage = rootView.findViewById(id);
      if (openFactbookPage == null) {
        break missingId;
      }

      id = R.id.show_all_entries;
      TextView showAllEntries = rootView.findViewById(id);
      if (showAllEntries == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.word_data_constraint;
      ConstraintLayout wordDataConstraint = rootView.findViewById(id);
      if (wordDataConstraint == null) {
        break missingId;
      }

      // Reached only when all sixteen views were found. The cast requires the bound view itself to
      // be a CardView, and otherwise throws ClassCastException.
      return new FragmentWordLookupFactbookPageBinding((CardView) rootView, articleIcon,
          articleSubtitle, articleTitle, description, factbookIcon, factbookIconOpenFactbookPage,
          factbookIconShowAllEntries, footerDivider, headerDivider, kebab, keyArticle,
          keyArticleTitle, openFactbookPage, showAllEntries, title, wordDataConstraint);
    }
    // Reached only through a break. The label and this local both use the name missingId without
    // clashing, because Java keeps labels and variables apart. getResourceName gives the full
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
