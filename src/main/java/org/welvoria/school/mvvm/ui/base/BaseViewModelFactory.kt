/*
 * Builds the app's screen ViewModels from one Application and one repository object that the
 * caller supplies when creating the factory. ViewModelProvider calls create with the requested
 * class, and the when compares that class against each known ViewModel in turn. On the first
 * match, the stored repository is cast to the type that ViewModel's constructor takes. The
 * HomeViewModel branch is the only one that also reads the stored MainViewModel. The repository
 * handed to a factory must therefore be of the type cast to in the branch for the ViewModel that
 * will be requested through it.
 */
package org.welvoria.school.mvvm.ui.base

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.welvoria.school.mvvm.data.repository.buyscore.BuyScoreRepository
import org.welvoria.school.mvvm.data.repository.chat.MChatRepository
import org.welvoria.school.mvvm.data.repository.comment.CommentRepository
import org.welvoria.school.mvvm.data.repository.dialogs.searchselect.SearchSelectRepository
import org.welvoria.school.mvvm.data.repository.discuss.DiscussRepository
import org.welvoria.school.mvvm.data.repository.filepicker.FilePickerRepository
import org.welvoria.school.mvvm.data.repository.formmaker.FormMakerRepository
import org.welvoria.school.mvvm.data.repository.home.HomeRepository
import org.welvoria.school.mvvm.data.repository.musicplayer.MusicPlayerRepository
import org.welvoria.school.mvvm.data.repository.onlinegallery.OnlineGalleryRepository
import org.welvoria.school.mvvm.data.repository.profile.CallHistoryRepository
import org.welvoria.school.mvvm.data.repository.profile.GroupRepository
import org.welvoria.school.mvvm.data.repository.profile.ProfileRepository
import org.welvoria.school.mvvm.data.repository.rate.RateRepository
import org.welvoria.school.mvvm.data.repository.shop.ReceiptCartRepository
import org.welvoria.school.mvvm.data.repository.shop.ShoppingCartRepository
import org.welvoria.school.mvvm.data.repository.video.VideoRepository
import org.welvoria.school.mvvm.data.repository.webrtc.WebRTCRepository
import org.welvoria.school.mvvm.data.repository.webview.WebViewRepository
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.buyscore.BuyScoreViewModel
import org.welvoria.school.mvvm.ui.fragment.chat.ChatRepository
import org.welvoria.school.mvvm.ui.fragment.chat.ChatsViewModel
import org.welvoria.school.mvvm.ui.fragment.comment.CommentViewModel
import org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect.SearchSelectViewModel
import org.welvoria.school.mvvm.ui.fragment.discuss.DiscussViewModel
import org.welvoria.school.mvvm.ui.fragment.exam.ExamRepository
import org.welvoria.school.mvvm.ui.fragment.exam.ExamViewModel
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerViewModel
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel
import org.welvoria.school.mvvm.ui.fragment.invitation.InvitationRepository
import org.welvoria.school.mvvm.ui.fragment.invitation.InvitationViewModel
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeRepository
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeViewModel
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatEntityViewModel
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageRepository
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageViewModel
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.MembersSearchRepository
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.MembersSearchViewModel
import org.welvoria.school.mvvm.ui.fragment.musicplayer.MusicPlayerViewModel
import org.welvoria.school.mvvm.ui.fragment.onlinegallery.OnlineGalleryViewModel
import org.welvoria.school.mvvm.ui.fragment.profile.CallHistoryViewModel
import org.welvoria.school.mvvm.ui.fragment.profile.GroupProfileViewModel
import org.welvoria.school.mvvm.ui.fragment.profile.ProfileViewModel
import org.welvoria.school.mvvm.ui.fragment.rate.RateViewModel
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartViewModel
import org.welvoria.school.mvvm.ui.fragment.shop.factors.ShoppingFactorsRepository
import org.welvoria.school.mvvm.ui.fragment.shop.factors.ShoppingFactorsViewModel
import org.welvoria.school.mvvm.ui.fragment.shop.receipt.ReceiptCartViewModel
import org.welvoria.school.mvvm.ui.fragment.survey.SurveyRepository
import org.welvoria.school.mvvm.ui.fragment.survey.SurveyViewModel
import org.welvoria.school.mvvm.ui.fragment.video.VideoViewModel
import org.welvoria.school.mvvm.ui.fragment.wallet.WalletRepository
import org.welvoria.school.mvvm.ui.fragment.wallet.WalletViewModel
import org.welvoria.school.mvvm.ui.fragment.webrtc.WebRTCViewModel
import org.welvoria.school.mvvm.ui.fragment.webview.WebViewModel
import org.welvoria.school.v2.data.repository.FeedbackRepository
import org.welvoria.school.v2.ui.bmi.BmiRepository
import org.welvoria.school.v2.ui.bmi.BmiViewModel
import org.welvoria.school.v2.ui.bmr.BmrRepository
import org.welvoria.school.v2.ui.bmr.BmrViewModel
import org.welvoria.school.v2.ui.feedback.FeedbackViewModel

/**
 * Only stores the construction inputs; nothing is built until create runs. Every create call
 * through this instance reuses the same app, repository and mainViewModel, so one instance cannot
 * feed two ViewModels that need different repository types.
 */
class BaseViewModelFactory(
    val app: Application,
    val repository: Any? = null,
    val mainViewModel: MainViewModel? = null,
) : ViewModelProvider.Factory {

    /**
     * Each branch makes two unchecked casts: the stored repository to a concrete repository type,
     * and the new ViewModel to T. Because of type erasure, the cast to T is not checked at
     * runtime, and the suppression covers that warning.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tried top to bottom and the first true one wins. isAssignableFrom is true
        // when modelClass is the listed class or one of its supertypes, so a request for a listed
        // class always reaches its own branch. Any class not listed falls through to the else and
        // throws IllegalArgumentException. MainViewModel is one of these unlisted classes; it is
        // built by BaseViewModelFactoryByState instead.
        return when {
            // Worked case: the provider asks for CommentViewModel::class.java and the factory
            // holds a CommentRepository. This first branch matches, the cast succeeds, and
            // CommentViewModel(app, repository) is returned. If the stored repository is another
            // type, or is null because the default was kept, the cast to the non-null
            // CommentRepository type throws instead of passing a wrong object on.
            modelClass.isAssignableFrom(CommentViewModel::class.java) -> CommentViewModel(
                app,
                repository as CommentRepository
            ) as T
            modelClass.isAssignableFrom(DiscussViewModel::class.java) -> DiscussViewModel(
                app,
                repository as DiscussRepository
            ) as T
            // The shop screens (cart, receipt and factors) each cast to their own repository
            // class. A factory made for one of them has to be rebuilt with the matching repository
            // before it can serve another.
            modelClass.isAssignableFrom(ShoppingCartViewModel::class.java) -> ShoppingCartViewModel(
                app,
                repository as ShoppingCartRepository
            ) as T
            modelClass.isAssignableFrom(ReceiptCartViewModel::class.java) -> ReceiptCartViewModel(
                app,
                repository as ReceiptCartRepository
            ) as T
            modelClass.isAssignableFrom(ShoppingFactorsViewModel::class.java) -> ShoppingFactorsViewModel(
                app,
                repository as ShoppingFactorsRepository
            ) as T
            modelClass.isAssignableFrom(VideoViewModel::class.java) -> VideoViewModel(
                app,
                repository as VideoRepository
            ) as T
            modelClass.isAssignableFrom(InvitationViewModel::class.java) -> InvitationViewModel(
                app,
                repository as InvitationRepository
            ) as T
            modelClass.isAssignableFrom(BuyScoreViewModel::class.java) -> BuyScoreViewModel(
                app,
                repository as BuyScoreRepository
            ) as T
            modelClass.isAssignableFrom(SurveyViewModel::class.java) -> SurveyViewModel(
                app,
                repository as SurveyRepository
            ) as T
            modelClass.isAssignableFrom(RateViewModel::class.java) -> RateViewModel(
                app,
                repository as RateRepository
            ) as T
            // The cast here targets WalletRepository from the wallet fragment package, not a
            // repository from the data.repository packages. The same holds for the Invitation,
            // Survey, Welcome, Chat, Exam and ShoppingFactors branches, so check the imports
            // before changing any of these types.
            modelClass.isAssignableFrom(WalletViewModel::class.java) -> WalletViewModel(
                app,
                repository as WalletRepository
            ) as T
            // This branch is the only one that needs mainViewModel, and !! throws
            // NullPointerException if the factory was built without one. Trace: a factory holding
            // a HomeRepository and a MainViewModel, asked for HomeViewModel, fails every earlier
            // test, matches here, and passes all three values to the constructor.
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> HomeViewModel(
                app,
                repository as HomeRepository,
                mainViewModel!!
            ) as T
            modelClass.isAssignableFrom(FormMakerViewModel::class.java) -> FormMakerViewModel(
                app,
                repository as FormMakerRepository
            ) as T
            modelClass.isAssignableFrom(WelcomeViewModel::class.java) -> WelcomeViewModel(
                app,
                repository as WelcomeRepository
            ) as T
            // ChatsViewModel casts to ChatRepository from the chat fragment package.
            // MChatEntityViewModel below casts to MChatRepository from the data package instead,
            // so the two names look alike but the factory expects different objects for them.
            modelClass.isAssignableFrom(ChatsViewModel::class.java) -> ChatsViewModel(
                app,
                repository as ChatRepository
            ) as T
            modelClass.isAssignableFrom(MusicPlayerViewModel::class.java) -> MusicPlayerViewModel(
                app,
                repository as MusicPlayerRepository
            ) as T
            modelClass.isAssignableFrom(SearchSelectViewModel::class.java) -> SearchSelectViewModel(
                app,
                repository as SearchSelectRepository
            ) as T
            modelClass.isAssignableFrom(FilePickerViewModel::class.java) -> FilePickerViewModel(
                app,
                repository as FilePickerRepository
            ) as T
            modelClass.isAssignableFrom(OnlineGalleryViewModel::class.java) -> OnlineGalleryViewModel(
                app,
                repository as OnlineGalleryRepository
            ) as T
            modelClass.isAssignableFrom(MChatEntityViewModel::class.java) -> MChatEntityViewModel(
                app,
                repository as MChatRepository
            ) as T
            // Both master-chat message screens and member search take repositories from their own
            // fragment packages. As a result, a factory made with the MChatRepository for
            // MChatEntityViewModel cannot also serve these two.
            modelClass.isAssignableFrom(MChatMessageViewModel::class.java) -> MChatMessageViewModel(
                app,
                repository as MChatMessageRepository
            ) as T
            modelClass.isAssignableFrom(MembersSearchViewModel::class.java) -> MembersSearchViewModel(
                app,
                repository as MembersSearchRepository
            ) as T
            modelClass.isAssignableFrom(ExamViewModel::class.java) -> ExamViewModel(
                app,
                repository as ExamRepository
            ) as T
            // Profile, GroupProfile and CallHistory repositories all live in the same
            // data.repository.profile package, but each branch casts to its own class:
            // ProfileRepository, GroupRepository or CallHistoryRepository.
            modelClass.isAssignableFrom(ProfileViewModel::class.java) -> ProfileViewModel(
                app,
                repository as ProfileRepository
            ) as T
            modelClass.isAssignableFrom(WebRTCViewModel::class.java) -> WebRTCViewModel(
                app,
                repository as WebRTCRepository
            ) as T
            modelClass.isAssignableFrom(GroupProfileViewModel::class.java) -> GroupProfileViewModel(
                app,
                repository as GroupRepository
            ) as T
            modelClass.isAssignableFrom(CallHistoryViewModel::class.java) -> CallHistoryViewModel(
                app,
                repository as CallHistoryRepository
            ) as T
            // The v2 screens (BMR, BMI and feedback) are built with the same two-argument pattern
            // of app plus a cast repository, so this factory serves both package trees.
            modelClass.isAssignableFrom(BmrViewModel::class.java) -> BmrViewModel(
                app,
                repository as BmrRepository
            ) as T
            modelClass.isAssignableFrom(BmiViewModel::class.java) -> BmiViewModel(
                app,
                repository as BmiRepository
            ) as T
            modelClass.isAssignableFrom(FeedbackViewModel::class.java) -> FeedbackViewModel(
                app,
                repository as FeedbackRepository
            ) as T
            // This is the last listed class. Adding a new ViewModel means adding a branch before
            // the else, casting to the repository type its constructor takes.
            modelClass.isAssignableFrom(WebViewModel::class.java) -> WebViewModel(
                app,
                repository as WebViewRepository
            ) as T

            else -> throw IllegalArgumentException("Unable to construct viewModel")
        }
    }
}
