package com.lanrerel.callcenter;

import java.io.IOException;
import java.util.Collection;

/**
 * <code>DB</code> provides prospects and stores call profiles and their answers.
 */
public interface DB {
  /**
   * Every operation may throw IOException, so callers must handle storage failures.
   */
  Collection<Prospect> getProspects() throws IOException;
  void storeCallProfile(CallProfile callProfile) throws IOException;
  void storeAnswerDetails(CallProfile profile) throws IOException;
}
