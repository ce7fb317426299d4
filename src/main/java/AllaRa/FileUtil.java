package AllaRa;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the mail engines.
 */
class FileUtil
{
	static File fileFor(String path)
	{
		return new File(path);
	}

	static File[] listRoots()
	{
		return File.listRoots();
	}

	// A new empty file in the folder, or in the system's temporary folder when none is given.
	static File createTempFile(String folder) throws NetException
	{
		try
		{
			return File.createTempFile("mime", ".tmp", (folder == null || folder.length() == 0) ? null : new File(folder));
		}
		catch (IOException ex)
		{
			throw new NetException(306, "Error creating temporary file.");
		}
	}
}
