package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the studio's native game, its Java half: stubs/native/game.c hands every native call
 * of the layer to record, which keeps it (name and arguments) for tests and prints it. The game's
 * product ids and its permanent ones are held here; a test may change them.
 */
public class NativeGame {
	public static final List<String> BILLING_IDS = new CopyOnWriteArrayList<String>(
			Arrays.asList("coins_100", "coins_500", "noads_permanent", "level_pack"));
	public static final List<String> PERMANENT_IDS = new CopyOnWriteArrayList<String>(Arrays.asList("level_pack"));

	static final List<Object[]> CALLS = new CopyOnWriteArrayList<Object[]>();

	static Object record(String name, Object[] args) {
		CALLS.add(new Object[] { name, Arrays.asList(args) });
		StringBuilder line = new StringBuilder("Native game: " + name + "(");
		for (int i = 0; i < args.length; i++)
			line.append(i > 0 ? ", " : "").append(args[i] instanceof byte[] ? ((byte[]) args[i]).length + " bytes" : args[i]);
		System.out.println(line.append(")"));

		if (name.equals("getBillingIDsNATIVE"))
			return BILLING_IDS.toArray(new String[0]);
		if (name.equals("isPermanentItemNATIVE"))
			return PERMANENT_IDS.contains(args[0]);
		if (name.equals("isAdWithIdAlreadyDownloaded")) {
			for (List<Object> acquired : calls("adDataAcquired"))
				if (acquired.get(0).equals(args[0]))
					return true;
			return false;
		}
		return null;
	}

	/** The arguments of each recorded call of that name, oldest first. */
	public static List<List<Object>> calls(String name) {
		List<List<Object>> found = new ArrayList<List<Object>>();
		for (Object[] call : CALLS)
			if (call[0].equals(name))
				found.add((List<Object>) call[1]);
		return found;
	}

	/** The names of all recorded calls, oldest first. */
	public static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Object[] call : CALLS)
			names.add((String) call[0]);
		return names;
	}

	public static void clear() {
		CALLS.clear();
	}
}
