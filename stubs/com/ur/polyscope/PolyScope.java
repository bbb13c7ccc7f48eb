// Stands in for PolyScope, the host program: starts the Program Metrics bundle in Apache Felix,
// joins its ServicesBinder to a Guice injector, publishes the program state typed on standard
// input and makes system configuration reports.
package com.ur.polyscope;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.lang.react.Recipe;
import com.ur.monitor.Source;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.program.ProgramRootNode;
import com.ur.polyscope.program.metrics.internal.Activator;
import com.ur.polyscope.program.monitor.ProgramInfo;
import com.ur.polyscope.program.monitor.ProgramState;
import com.ur.polyscope.program.nodes.ProgramNode;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PolyScope {
    private static final String USAGE = "Commands: play <program>, e.g. play Robot Program(MoveJ(Waypoint_1),Wait); stop; report";
    public final Framework framework;
    public final Injector injector;
    private final Recipe<ProgramInfo> programInfoRecipe = new Recipe<ProgramInfo>();

    public PolyScope() throws Exception {
        Map<String, Object> configuration = new HashMap<String, Object>();
        configuration.put(Constants.FRAMEWORK_STORAGE, new File(System.getProperty("java.io.tmpdir"), "polyscope-felix").getPath());
        configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        configuration.put("felix.systembundle.activators", Collections.singletonList(new Activator()));
        framework = new FrameworkFactory().newFramework(configuration);
        framework.start();
        BundleContext context = framework.getBundleContext();
        final ServicesBinder servicesBinder = context.getService(context.getServiceReference(ServicesBinder.class));
        injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                servicesBinder.bind(new Binder(binder()));
            }

            @Provides
            @Source(ProgramInfo.class)
            Recipe<ProgramInfo> programInfoRecipe() {
                return programInfoRecipe;
            }
        });
        servicesBinder.load(new Builder(injector));
    }

    public void command(String line, PrintStream out) {
        String[] words = line.trim().split(" ", 2);
        if (words[0].equals("play")) {
            ProgramRootNode program = words.length > 1 ? new ProgramRootNode(parse(words[1], new int[1])) : null;
            programInfoRecipe.publish(new ProgramInfo(ProgramState.PLAYING, program));
        } else if (words[0].equals("stop")) {
            programInfoRecipe.publish(new ProgramInfo(ProgramState.STOPPED, null));
        } else if (words[0].equals("report")) {
            for (FlightRecorderProbe probe : injector.getInstance(Key.get(new TypeLiteral<Set<FlightRecorderProbe>>() { }))) {
                if (probe.getApplicableReportTypes().contains(FlightRecorderTriggerType.SYSTEM_CONFIGURATION_REPORT)) {
                    out.println("Probe " + probe.getName());
                    probe.write(out);
                    for (FlightRecorderAttachment attachment : probe.getFileAttachments()) {
                        out.println("Attachment " + attachment.getFile() + " " + attachment.getMimeType());
                    }
                }
            }
        } else {
            out.println(USAGE);
        }
    }

    /** Reads the tree written Name(Child,Child(Grandchild)) from text at position[0]. */
    private static ProgramNode.GenericProgramNode parse(String text, int[] position) {
        int start = position[0];
        while (position[0] < text.length() && "(),".indexOf(text.charAt(position[0])) < 0) {
            position[0]++;
        }
        String name = text.substring(start, position[0]).trim();
        List<ProgramNode.GenericProgramNode> children = new ArrayList<ProgramNode.GenericProgramNode>();
        if (position[0] < text.length() && text.charAt(position[0]) == '(') {
            do {
                position[0]++;
                children.add(parse(text, position));
            } while (position[0] < text.length() && text.charAt(position[0]) == ',');
            position[0]++;
        }
        return new ProgramNode.GenericProgramNode(name, children);
    }

    public void shutdown() throws Exception {
        framework.stop();
        framework.waitForStop(0);
    }

    public static void main(String[] args) throws Exception {
        PolyScope polyScope = new PolyScope();
        System.out.println(USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            polyScope.command(line, System.out);
        }
        polyScope.shutdown();
        System.exit(0);
    }
}
