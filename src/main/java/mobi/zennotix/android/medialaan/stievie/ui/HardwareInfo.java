/*
 * Reads the kernel's CPU description file and returns the trimmed value of its first "Hardware"
 * line. It returns an empty string when no such line exists or the file can't be opened.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import mobi.zennotix.android.medialaan.stievie.log.Logger;

public final class HardwareInfo {
    private static final String CPUINFO_PATH = "/proc/cpuinfo";
    private static final String HARDWARE_KEY = "Hardware";
    private static final String SEPARATOR = ": ";

    /**
     * Get the hardware name of the used CPU
     *
     * @return The hardware name or an empty string if it couldn't be found
     */
    public static String getHardware() {
        Scanner scanner = null;

        try {
            scanner = new Scanner(new File(CPUINFO_PATH));
            String line;
            String[] lineSplit;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                // Splitting on ": " turns "Hardware\t: ABC" into the key "Hardware\t" and the
                // value "ABC"; a line without the separator gives one part and is skipped.
                lineSplit = line.split(SEPARATOR);
                if (lineSplit.length > 1) {
                    if (HARDWARE_KEY.equals(lineSplit[0].trim())) {
                        return lineSplit[1].trim();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Logger.error("HardwareUtils", e.getMessage());
        } finally {
            // The finally block also closes the scanner on the early return from inside the loop.
            if (scanner != null) {
                scanner.close();
            }
        }

        return "";
    }
}
