/*
 * Contract for an object that runs through process() and exposes a TokenCollectorStage through
 * getTCS().
 */
package lanvenia.document;

import lanvenia.pipeline.TokenCollectorStage;

public interface HLProcessor {
    public void process();
    public TokenCollectorStage getTCS();
 }
