// Stand-in for the shipped ffmpeg library: hands one command line to Debian's ffmpeg program,
// stdin closed, and waits for it to end.
package fr.enoent.videokit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Videokit {

	private static final Videokit INSTANCE = new Videokit();

	public static Videokit a() {
		return INSTANCE;
	}

	public int a(String[] args) {
		List<String> command = new ArrayList<String>();
		command.add("ffmpeg");
		command.addAll(Arrays.asList(args));
		try {
			return new ProcessBuilder(command).inheritIO()
					.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
					.start().waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return -1;
	}
}
