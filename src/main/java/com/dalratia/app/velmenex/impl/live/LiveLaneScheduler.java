/*
 * Coalesces a rising basis value into numbered requests under one fixed epoch. When idle, request
 * stores a basis higher than any seen and issues right away. While a request is in flight it only
 * records the newest basis. Given the matching epoch and request number, complete frees the lane
 * and issues a follow-up if a newer basis arrived. Each Issue carries the epoch, a request number
 * one higher than the last, and the basis it covers. After stop, request and complete return null.
 */
package com.dalratia.app.velmenex.impl.live;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LiveLaneScheduler {
    public final long epoch;
    public boolean inFlight;
    /**
     * Newest basis accepted by request; prompted is the basis covered by the latest issued
     * request.
     */
    public int last;
    public boolean pending;
    public int prompted;
    /**
     * Number of the latest issued request, starting at 0, so the first Issue has req 1.
     */
    public int req;
    public boolean stopped;

    public static final class Issue {
        public final int basis;
        public final long epoch;
        public final int req;

        public Issue(long epoch, int req, int basis) {
            this.epoch = epoch;
            this.req = req;
            this.basis = basis;
        }

        // Copies the issue, taking each field whose bit is set in the mask from the original.
        public static Issue copy$default(Issue issue, long epoch, int req, int basis, int mask, Object marker) {
            // Bits 1, 2 and 4 select epoch, req and basis from the original; for clear bits the
            // passed values are kept.
            if ((mask & 1) != 0) {
                epoch = issue.epoch;
            }
            if ((mask & 2) != 0) {
                req = issue.req;
            }
            if ((mask & 4) != 0) {
                basis = issue.basis;
            }
            return issue.copy(epoch, req, basis);
        }

        public final long getEpoch() {
            return this.epoch;
        }

        public final int getReq() {
            return this.req;
        }

        public final int getBasis() {
            return this.basis;
        }

        @NotNull
        public final Issue copy(long epoch, int req, int basis) {
            return new Issue(epoch, req, basis);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Issue)) {
                return false;
            }
            Issue issue = (Issue) obj;
            return this.epoch == issue.epoch && this.req == issue.req && this.basis == issue.basis;
        }

        public final int getBasisValue() {
            return this.basis;
        }

        public final long getEpochValue() {
            return this.epoch;
        }

        public final int getReqValue() {
            return this.req;
        }

        @Override
        public int hashCode() {
            // Combines all three fields that equals compares, so equal issues hash alike.
            return (((Long.hashCode(this.epoch) * 31) + Integer.hashCode(this.req)) * 31) + Integer.hashCode(this.basis);
        }

        @Override
        @NotNull
        public String toString() {
            return "Issue(epoch=" + this.epoch + ", req=" + this.req + ", basis=" + this.basis + ")";
        }
    }

    public LiveLaneScheduler(long epoch) {
        this.epoch = epoch;
    }

    public final long getEpoch() {
        return this.epoch;
    }

    public final boolean isInFlight() {
        return this.inFlight;
    }

    public final int getLast() {
        return this.last;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public final int getPrompted() {
        return this.prompted;
    }

    public final int getReq() {
        return this.req;
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    @Nullable
    public final Issue complete(long epoch, int req) {
        // Completions for another epoch or another request number, or when nothing is in flight,
        // are ignored and change no state.
        if (this.stopped || epoch != this.epoch || req != this.req || !this.inFlight) {
            return null;
        }
        this.inFlight = false;
        this.pending = false;
        return issue();
    }

    @Nullable
    public final Issue request(int basis) {
        // A basis no higher than the last one is dropped, so requests with basis 3, 2, 3 leave
        // last at 3.
        if (this.stopped || this.last >= basis) {
            return null;
        }
        // While a request is in flight, only remember the newest basis.
        if (this.inFlight) {
            this.last = basis;
            this.pending = true;
            return null;
        }
        this.last = basis;
        return issue();
    }

    public final void stop() {
        // Only blocks later request and complete calls; inFlight and the counters keep their
        // values.
        this.stopped = true;
    }

    // Issues a new request when the last basis has not been prompted yet.
    public final Issue issue() {
        int prompted = this.prompted;
        int last = this.last;
        // Example: request(3) issues Issue(req 1, basis 3); request(5) while that is in flight
        // stores 5; complete for req 1 then issues Issue(req 2, basis 5), and complete for req 2
        // finds prompted equal to last and returns null.
        if (prompted >= last) {
            return null;
        }
        this.inFlight = true;
        this.pending = false;
        this.prompted = last;
        int next = this.req + 1;
        this.req = next;
        return new Issue(this.epoch, next, last);
    }

    @Override
    @NotNull
    public String toString() {
        return "LiveLaneScheduler(epoch=" + this.epoch + ", stopped=" + this.stopped + ", inFlight=" + this.inFlight + ", pending=" + this.pending + ", prompted=" + this.prompted + ", last=" + this.last + ", req=" + this.req + ")";
    }
}
