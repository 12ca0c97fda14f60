/*
 * Adds nothing to FileProvider; files are served by the base class.
 */
package garnovex.in.hmslite.helper;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
