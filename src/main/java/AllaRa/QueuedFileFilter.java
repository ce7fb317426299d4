/*
 * Accepts a file name only if it ends in ".queued", whatever its directory.
 */
package AllaRa;

import java.io.File;
import java.io.FilenameFilter;

class QueuedFileFilter implements FilenameFilter
{
    @Override
    public boolean accept(File dir, String name)
    {
        return name.endsWith(".queued");
    }
}
