package lanvenia.retrieval;

import java.util.Locale;

import lanvenia.lexmorph.LiteMorph;
import lanvenia.lexmorph.LiteMorph_en;

/**
 * The query reader for a locale, with the standard operator tables.
 */
public class LocalQueryReader extends QueryReader
{
  public LocalQueryReader()
  {
    this(Locale.getDefault());
  }

  public LocalQueryReader(Locale locale)
  {
    this.locale = (locale == null) ? Locale.getDefault() : locale;
  }

  /**
   * Returns the light morphology for the reader's language: English for
   * English and for languages without rules of their own.
   */
  public LiteMorph getLocalLiteMorph()
  {
    return LiteMorph_en.getMorph();
  }

  protected Locale locale;
}
