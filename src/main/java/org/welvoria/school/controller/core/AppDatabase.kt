/*
 * Declares the app's Room database: the entity classes that become its tables, the schema version,
 * the DAO getters that Room implements, and a factory that opens the database file. Callers get an
 * AppDatabase from instance(context) and reach the tables through the DAO properties. When the
 * file is opened, Room compares its stored version with 62 and runs the registered migrations in
 * sequence. If it finds no complete path, it drops and recreates the tables instead. The version
 * number, the migration list and the entity list therefore have to change together.
 */
package org.welvoria.school.controller.core

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import org.welvoria.school.model.*
import org.welvoria.school.model.MIGRATION_2_3
import org.welvoria.school.model.MIGRATION_3_4
import org.welvoria.school.model.MIGRATION_4_5
import org.welvoria.school.model.MIGRATION_5_6
import org.welvoria.school.model.MIGRATION_6_7
import org.welvoria.school.model.MIGRATION_7_8
import org.welvoria.school.model.MIGRATION_8_9
import org.welvoria.school.model.MIGRATION_9_10
import org.welvoria.school.model.MIGRATION_10_11
import org.welvoria.school.model.MIGRATION_11_12
import org.welvoria.school.model.MIGRATION_12_13
import org.welvoria.school.model.MIGRATION_13_14
import org.welvoria.school.model.MIGRATION_14_15
import org.welvoria.school.model.MIGRATION_15_16
import org.welvoria.school.model.MIGRATION_16_17
import org.welvoria.school.model.MIGRATION_17_18
import org.welvoria.school.model.MIGRATION_18_19
import org.welvoria.school.model.MIGRATION_19_20
import org.welvoria.school.model.MIGRATION_20_21
import org.welvoria.school.model.MIGRATION_21_22
import org.welvoria.school.model.MIGRATION_22_23
import org.welvoria.school.model.MIGRATION_23_24
import org.welvoria.school.model.MIGRATION_24_25
import org.welvoria.school.model.MIGRATION_25_26
import org.welvoria.school.model.MIGRATION_26_27
import org.welvoria.school.model.MIGRATION_27_28
import org.welvoria.school.model.MIGRATION_28_29
import org.welvoria.school.model.MIGRATION_29_30
import org.welvoria.school.model.MIGRATION_30_31
import org.welvoria.school.model.MIGRATION_31_32
import org.welvoria.school.model.MIGRATION_32_33
import org.welvoria.school.model.MIGRATION_33_34
import org.welvoria.school.model.MIGRATION_34_35
import org.welvoria.school.model.MIGRATION_35_36
import org.welvoria.school.model.MIGRATION_36_37
import org.welvoria.school.model.MIGRATION_37_38
import org.welvoria.school.model.MIGRATION_38_39
import org.welvoria.school.model.MIGRATION_39_40
import org.welvoria.school.model.MIGRATION_40_41
import org.welvoria.school.model.MIGRATION_41_42
import org.welvoria.school.model.MIGRATION_42_43
import org.welvoria.school.model.MIGRATION_43_44
import org.welvoria.school.model.MIGRATION_44_45
import org.welvoria.school.model.MIGRATION_45_46
import org.welvoria.school.model.MIGRATION_46_47
import org.welvoria.school.model.MIGRATION_47_48
import org.welvoria.school.model.MIGRATION_48_49
import org.welvoria.school.model.MIGRATION_49_50
import org.welvoria.school.model.MIGRATION_50_51
import org.welvoria.school.model.MIGRATION_51_52
import org.welvoria.school.model.MIGRATION_52_53
import org.welvoria.school.model.MIGRATION_53_54
import org.welvoria.school.model.MIGRATION_54_55
import org.welvoria.school.model.MIGRATION_55_56
import org.welvoria.school.model.MIGRATION_56_57
import org.welvoria.school.model.MIGRATION_57_58
import org.welvoria.school.model.MIGRATION_58_59
import org.welvoria.school.model.MIGRATION_59_60
import org.welvoria.school.model.MIGRATION_60_61
import org.welvoria.school.model.MIGRATION_61_62
import org.welvoria.school.model.dao.AccessGroupDao
import org.welvoria.school.model.dao.AppDetailsDao
import org.welvoria.school.model.dao.AppVersionDao
import org.welvoria.school.model.dao.CommentsDao
import org.welvoria.school.model.dao.DiscussDao
import org.welvoria.school.model.dao.ExFileInfoDao
import org.welvoria.school.model.dao.FlashCardDao
import org.welvoria.school.model.dao.FormBuilderDao
import org.welvoria.school.model.dao.FullTilesDao
import org.welvoria.school.model.dao.LogTilesDao
import org.welvoria.school.model.dao.LoginInfoDao
import org.welvoria.school.model.dao.OnlineMembersDao
import org.welvoria.school.model.dao.RouletteItemDao
import org.welvoria.school.model.dao.TemplateBuilderDao
import org.welvoria.school.model.dao.TileDetailsDao
import org.welvoria.school.model.dao.VoteDao
import org.welvoria.school.mvvm.data.models.db.chat.*
import org.welvoria.school.mvvm.data.models.db.chat.MChatDao
import org.welvoria.school.mvvm.data.models.db.events.*
import org.welvoria.school.mvvm.data.models.db.events.AppEventsDao
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.*
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueDataDao
import org.welvoria.school.mvvm.data.models.db.profile.*
import org.welvoria.school.mvvm.data.models.db.profile.ProfileDao
import org.welvoria.school.mvvm.data.models.db.rate.*
import org.welvoria.school.mvvm.data.models.db.rate.RateDao
import org.welvoria.school.mvvm.data.models.db.roulette.*
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteDao
import org.welvoria.school.mvvm.data.models.db.survey.*
import org.welvoria.school.mvvm.data.models.db.survey.SurveyDao
import org.welvoria.school.mvvm.data.models.db.wallet.*
import org.welvoria.school.mvvm.data.models.db.wallet.WalletDao
import org.welvoria.school.mvvm.data.models.db.webrtc.*
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistoryDao
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.model.exfile.ExFileInfo
import org.welvoria.school.model.roll.RouletteItem
import org.welvoria.school.model.themeBuilder.*
import org.welvoria.school.model.vote.VoteItem
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.discusscomment.GroupChatIDs
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.models.local.survey.Survey
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch
import org.welvoria.school.mvvm.ui.fragment.chat.*
import org.welvoria.school.mvvm.ui.fragment.chat.ChatDao
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.*
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.MemberSearchDao

/**
 * Each class listed here becomes a table, so changing any of them changes the schema Room checks
 * when the file is opened. With exportSchema true, Room writes a JSON description of each version
 * to the schema location set for the build, which gives a record to check migrations against.
 * Adding or altering an entity needs version raised to 63 and a matching MIGRATION_62_63 passed to
 * addMigrations in instance(). If the version is raised without that step, the destructive
 * fallback wipes the existing local data instead of failing.
 */
@Database(
    entities = [LoginInfo::class,
        AccessGroups::class, LogTiles::class,
        FullTiles::class, TileDetails::class,
        OnlineMembers::class, Discuss::class,
        Comments::class, ExFileInfo::class,
        FormBuilderItems::class, TemplateBuilderItems::class,
        AppVersionEntity::class, MChatEntry::class,
        VoteItem::class, Rate::class, Survey::class,
        RouletteQuestionsTb::class, RouletteItem::class, FlashCard::class,
        Groups::class, CallHistory::class, ChatEntry::class, Profile::class,
        Wallet::class, AppEvents::class, KeyValueData::class,
        BookmarkTiles::class, Drawer::class, Settings::class, ProfileSettings::class,
        MChatMessage::class, MChatMember::class, MembersInChat::class, UnreadMessage::class,
        GroupChatIDs::class, Template::class, TemplateRows::class, TemplateChildes::class,
        DynamicApiResult::class, MembersSearch::class, RouletteImages::class],
    version = 62,
    exportSchema = true
)

/**
 * Abstract because Room's annotation processor generates the concrete subclass, which instance()
 * obtains through Room.databaseBuilder; the class is not constructed directly.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each abstract val compiles to an abstract getter that the generated subclass implements by
     * returning that DAO, so callers write database.logDao and never create a DAO themselves. A
     * new DAO needs only another getter here, but the tables its queries name must appear in the
     * entities list above, because Room checks queries against those tables at compile time.
     */
    abstract val appDao: AppDetailsDao
    abstract val logDao: LogTilesDao
    abstract val fullTilesDao: FullTilesDao
    abstract val tileDetailsDao: TileDetailsDao
    abstract val discussDao: DiscussDao
    abstract val commentsDao: CommentsDao
    abstract val onlineMembersDao: OnlineMembersDao
    abstract val accessGroupsDao: AccessGroupDao
    abstract val loginInfoDao: LoginInfoDao
    abstract val exFileInfoDao: ExFileInfoDao
    abstract val formBuilderDao: FormBuilderDao
    abstract val templateBuilderDao: TemplateBuilderDao
    abstract val appVersionDao: AppVersionDao
    abstract val voteDao: VoteDao
    abstract val surveyDao: SurveyDao
    abstract val rateDao: RateDao
    abstract val rouletteDao: RouletteDao
    abstract val rouletteItemDao: RouletteItemDao
    abstract val flashCardDao: FlashCardDao
    abstract val chatDao: ChatDao
    /**
     * Unlike the getters around it, this one has no Dao suffix, so call sites read
     * database.memberSearch.
     */
    abstract val memberSearch: MemberSearchDao
    abstract val callHistoryDao: CallHistoryDao
    abstract val mChatDao: MChatDao
    abstract val profileDao: ProfileDao
    abstract val walletDao: WalletDao
    abstract val appEventsDao: AppEventsDao
    abstract val keyValueDataDao: KeyValueDataDao


    companion object {
        /**
         * build() returns the database object without opening the file; the version check and any
         * migrations run on the first access. allowMainThreadQueries is not set, so Room rejects
         * synchronous queries made on the main thread.
         */
        fun instance(context: Context): AppDatabase {
            // Room chains the registered steps from the stored version up to 62. For example, a
            // device at version 40 runs MIGRATION_40_41 through MIGRATION_61_62, 22 steps in
            // order. There is no MIGRATION_1_2, so fallbackToDestructiveMigrationFrom(1) marks
            // version 1 as one to drop and recreate. fallbackToDestructiveMigration() then covers
            // any other start version that lacks a complete path, clearing every table rather than
            // throwing. A missing step therefore shows up as lost local data, not as a crash.
            return Room.databaseBuilder(context, AppDatabase::class.java, AppSchema.instance.databaseName)
                .addMigrations(
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9,
                    MIGRATION_9_10,
                    MIGRATION_10_11,
                    MIGRATION_11_12,
                    MIGRATION_12_13,
                    MIGRATION_13_14,
                    MIGRATION_14_15,
                    MIGRATION_15_16,
                    MIGRATION_16_17,
                    MIGRATION_17_18,
                    MIGRATION_18_19,
                    MIGRATION_19_20,
                    MIGRATION_20_21,
                    MIGRATION_21_22,
                    MIGRATION_22_23,
                    MIGRATION_23_24,
                    MIGRATION_24_25,
                    MIGRATION_25_26,
                    MIGRATION_26_27,
                    MIGRATION_27_28,
                    MIGRATION_28_29,
                    MIGRATION_29_30,
                    MIGRATION_30_31,
                    MIGRATION_31_32,
                    MIGRATION_32_33,
                    MIGRATION_33_34,
                    MIGRATION_34_35,
                    MIGRATION_35_36,
                    MIGRATION_36_37,
                    MIGRATION_37_38,
                    MIGRATION_38_39,
                    MIGRATION_39_40,
                    MIGRATION_40_41,
                    MIGRATION_41_42,
                    MIGRATION_42_43,
                    MIGRATION_43_44,
                    MIGRATION_44_45,
                    MIGRATION_45_46,
                    MIGRATION_46_47,
                    MIGRATION_47_48,
                    MIGRATION_48_49,
                    MIGRATION_49_50,
                    MIGRATION_50_51,
                    MIGRATION_51_52,
                    MIGRATION_52_53,
                    MIGRATION_53_54,
                    MIGRATION_54_55,
                    MIGRATION_55_56,
                    MIGRATION_56_57,
                    MIGRATION_57_58,
                    MIGRATION_58_59,
                    MIGRATION_59_60,
                    MIGRATION_60_61,
                    MIGRATION_61_62
                )
                .fallbackToDestructiveMigrationFrom(1)
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
