/*
 * Supplies the RepositoryType the settings choose for storage.
 */
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.repository.RepositoryType;

public interface RepositoryProvider {

  RepositoryType getRepository();
}
