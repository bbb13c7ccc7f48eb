/*
 * Forwards program-state updates to the statistic storage. Each ProgramInfo from the injected
 * recipe either starts tracking the main program node, when the state is PLAYING, or ends the
 * tracked run.
 */
package com.ur.polyscope.program.metrics.internal;

import com.ur.lang.react.Consumer;
import com.ur.lang.react.Recipe;
import com.ur.monitor.Source;
import com.ur.polyscope.program.monitor.ProgramInfo;
import com.ur.polyscope.program.monitor.ProgramState;
import com.ur.util.event.Subscription;

import javax.inject.Inject;

class ProgramInfoListener {
    private final Recipe<ProgramInfo> programInfoRecipe;
    private final ProgramStatisticStorage programStatisticStorage;

    @Inject
    ProgramInfoListener(@Source(ProgramInfo.class) Recipe<ProgramInfo> programInfoRecipe, ProgramStatisticStorage programStatisticStorage) {
        this.programInfoRecipe = programInfoRecipe;
        this.programStatisticStorage = programStatisticStorage;
    }

    /**
     * The caller owns the returned Subscription and must dispose it to stop receiving updates;
     * ServiceBinderImpl does this on bundle stop.
     */
    Subscription subscribe() {
        return programInfoRecipe.subscribe(new Consumer<ProgramInfo>() {
            @Override
            public void accept(ProgramInfo programInfo) {
                if (programInfo.programState == ProgramState.PLAYING) {
                    programStatisticStorage.programStarted(programInfo.mainProgramNode);
                } else {
                    programStatisticStorage.programFinished();
                }
            }
        });
    }
}
