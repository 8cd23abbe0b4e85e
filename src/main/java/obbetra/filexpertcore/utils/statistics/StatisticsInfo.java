package obbetra.filexpertcore.utils.statistics;

/**
 * Extra details of a pid report; the launcher passes none (null).
 */
public class StatisticsInfo {
}
