package app.jobs.events;

/**
 * Posted when a net promoter prompt has been fetched; the prompt is in FetchNetPromoterJob.netPromoterPrompt.
 */
public class NetPromoterLoaded {
}
