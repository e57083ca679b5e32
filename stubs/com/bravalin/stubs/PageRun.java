package com.bravalin.stubs;

import com.bravalin.JSCallBack;
import com.bravalin.MainActivity;
import com.bravalin.OBSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start, standing in for the web page: runs MainActivity under Robolectric on the Device
 * stand-in, then makes the page's calls from a file (-Dpage), one a line as the page writes them,
 * e.g. un7Zip('/567游戏', 'a.zip', 'pw', ''). Storage starts as a copy of -Dstorage; -Dserve's
 * folder is served by FileServer, whose address stands for $SERVER in a line. For each call it
 * prints the return value, then the javascript: URLs and started activities in order; at the end
 * the storage tree. Not a test: surefire runs it only when named, -Dtest=PageRun.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Web.class)
public class PageRun {
    private static final Pattern ARG = Pattern.compile("'((?:\\\\.|[^'\\\\])*)'|(-?\\d+)");

    @Test
    public void run() throws Exception {
        String storage = System.getProperty("storage", "");
        try (FileServer server = new FileServer(new File(System.getProperty("serve", ".")))) {
            OBSService.endpoint = server.url();
            MainActivity activity = Device.start(storage.isEmpty() ? null : new File(storage));
            Device.settle(activity);
            Device.events.clear();
            JSCallBack page = Device.page(activity);
            for (String line : Files.readAllLines(new File(System.getProperty("page")).toPath())) {
                line = line.trim().replace("$SERVER", server.url());
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    System.out.println("= " + call(page, line));
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                }
                Device.settle(activity);
                synchronized (Device.events) {
                    Device.events.forEach(e -> System.out.println("  " + e));
                    Device.events.clear();
                }
            }
            System.out.println("storage:");
            Device.tree().forEach(f -> System.out.println("  " + f));
        }
    }

    private static Object call(JSCallBack page, String line) throws Exception {
        String name = line.substring(0, line.indexOf('(')).trim();
        List<String> args = new ArrayList<>();
        Matcher m = ARG.matcher(line.substring(line.indexOf('(')));
        while (m.find()) {
            args.add(m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2));
        }
        for (Method method : JSCallBack.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == args.size()) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(args.get(i)) : args.get(i);
                }
                return method.invoke(page, values);
            }
        }
        throw new NoSuchMethodException(line);
    }
}
